/*
 * Final stage of the alert chain: for each AlertEvent it gets the notification provider, works out
 * from the session's profile and section how the notification applies, and hands the provider to a
 * Handler on the main looper so the display runs on the UI thread. A single-permit semaphore
 * orders blocking notifications. process acquires it on the actor thread before sending, and the
 * same semaphore is passed to the provider's execute on the UI thread. A later blocking event
 * therefore waits in acquire until the permit is returned. If a blocking notification is not sent,
 * process gives the permit back itself.
 */
package com.seltaren.eezytrace.app.actor.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.actor.AbstractTypeActor;
import com.seltaren.eezytrace.beans.alerts.alertEvent.AlertEventTypeFactory;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.TypeAlertEventProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;
import com.seltaren.eezytrace.common.enums.EnumProfilCurrentNotification;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertNotificationProfilesDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.seltaren.eezytrace.models.core.Section;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * This actor is called by GenerateNotificationsActor and its message is the AlertEvent
 */
public class ShowNotificationsActor extends AbstractTypeActor<AlertEvent> {

    private static final Logger mLogger = Logger.getLogger(ShowNotificationsActor.class);

    /**
     * Bound to the main looper in the constructor, so handleMessage always runs on the UI thread
     * whichever thread posts to it.
     */
    private Handler mHandler = null;

    /**
     * One permit, so at most one blocking notification holds it at a time.
     */
    private Semaphore mSemaphore = null;

    public ShowNotificationsActor(final Context context){
        super();
        mSemaphore = new Semaphore(1);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The cast assumes the message object is a TypeNotificationProvider.
                TypeNotificationProvider typeNotificationProvider = (TypeNotificationProvider) message.obj;
                // The shared semaphore is passed along with the context, so the provider can
                // return the permit taken in process.
                typeNotificationProvider.execute(context, mSemaphore);
            }
        };
    }

    @Override
    protected void process(AlertEvent alertEvent) throws PlatformException {
        mLogger.debug("### ShowNotificationsActor");

        // Creates the correct provider
        AlertEventTypeFactory factory = new AlertEventTypeFactory();
        TypeAlertEventProvider alertEventProvider = factory.getInstanceWithCode(alertEvent);
        // A null provider means the factory has no implementation for this event's code; the run
        // loop logs the exception.
        if(alertEventProvider == null) throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED,"TypeAlertEventProvider is null because factory impossible to construct.");

        // A null notification type means there is nothing to show, and the semaphore is left
        // untouched.
        TypeNotificationProvider notificationProvider = alertEventProvider.getNotificationType();
        if(notificationProvider != null) {
            // Controls if the execution of notification is blocking then acquire the semaphore
            if (notificationProvider.isBlocking()) {
                try {
                    // Blocks this actor thread, and so its whole queue, until the permit is
                    // released.
                    mSemaphore.acquire();
                } catch (InterruptedException e) {
                    throw new PlatformException(CodeException.THREAD_INTERRUPED, "InterruptedException with semaphore.acquire()", e);
                }
            }

            Pair<Boolean,EnumProfilCurrentNotification> matchProfile = matchingWithProfileCurrent(alertEventProvider);
            // first is false only when the profile lookup threw; second then tells the UI which
            // profile case applies.
            if(matchProfile != null && matchProfile.first) {
                // send message to Handler.handleMessage() on the UI thread to execute the notification
                notificationProvider.sendMessageToUI(mHandler, matchProfile.second);
            } else if (notificationProvider.isBlocking()) {
                // Returns the permit when nothing was sent to the UI, or the next blocking
                // notification would wait forever.
                mSemaphore.release();
            }
        }
    }

    @Override
    protected void queueIsEmpty(){

    }

    /**
     * Returns (true, NONE_PROFIL) when no profile is in the session, and (true, OTHER_PROFIL) when
     * the profile is not listed for the alert notification. A listed profile with no current
     * section gives GOOD_PROFIL. With a section, it gives GOOD_PROFIL if the event is active
     * there, else OTHER_PROFIL. A PlatformException gives (false, NONE_PROFIL).
     */
    private Pair<Boolean,EnumProfilCurrentNotification> matchingWithProfileCurrent(TypeAlertEventProvider alertEventProvider) {
        Pair<Boolean, EnumProfilCurrentNotification> order;
        SessionApplication sessionApplication = SessionApplication.getInstance();
        try {
            if (sessionApplication.getProfile() != null) {
                // Controls if profile current is on list AlertNotificationProfile of alert notification
                List<AlertNotificationProfiles> alertNotificationProfiles = AlertNotificationProfilesDAO.getInstance().findByAlertsNotificationAndProfile(alertEventProvider.getNotificationType().getAlertNotification(), sessionApplication.getProfile());
                if (alertNotificationProfiles != null && !alertNotificationProfiles.isEmpty()) {
                    Section sectionCurrent = SessionApplication.getInstance().getSection();
                    if (sectionCurrent != null) {
                        // Controls if AlertEvent is on the current section and active
                        AlertEvent alertEvent = AlertEventDAO.getInstance().isOnCurrentSectionAndActive(alertEventProvider.getNotificationType().getAlertEvent(), sectionCurrent);
                        if (alertEvent != null) {
                            order = new Pair<Boolean, EnumProfilCurrentNotification> (true, EnumProfilCurrentNotification.GOOD_PROFIL); // GOOD
                        } else {
                            order = new Pair<Boolean, EnumProfilCurrentNotification> (true, EnumProfilCurrentNotification.OTHER_PROFIL); // OTHER (from profil)
                        }
                    } else {
                        order = new Pair<Boolean, EnumProfilCurrentNotification> (true, EnumProfilCurrentNotification.GOOD_PROFIL); // GOOD
                    }
                } else {
                    order = new Pair<Boolean, EnumProfilCurrentNotification> (true, EnumProfilCurrentNotification.OTHER_PROFIL); // OTHER (from profil)
                }
            } else {
                order = new Pair<Boolean, EnumProfilCurrentNotification> (true, EnumProfilCurrentNotification.NONE_PROFIL); // NONE (without session)
            }
        } catch (PlatformException e) {
            mLogger.error("Error while matching the current profile", e);
            order = new Pair<Boolean, EnumProfilCurrentNotification> (false, EnumProfilCurrentNotification.NONE_PROFIL); // FALSE (getting informations)
        }
        return order;
    }

    /**
     * Exposes the same semaphore the handler passes to providers, so other code can release the
     * permit.
     */
    public Semaphore getSemaphore(){
        return mSemaphore;
    }

}
