package com.seltaren.eezytrace.app.actor.alerts;

import com.seltaren.eezytrace.app.actor.AbstractTypeActor;
import com.seltaren.eezytrace.beans.alerts.alertParam.AlertParamTypeFactory;
import com.seltaren.eezytrace.beans.alerts.alertParam.provider.TypeAlertParamProvider;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertSitesDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.models.core.Site;

import java.util.List;

/**
 * This actor's message is the AlertParam, which contains all settings of Alerts
 */
public class CheckConditionsActor extends AbstractTypeActor<AlertParam> {

    private static final Logger mLogger = Logger.getLogger(CheckConditionsActor.class);

    private GenerateNotificationsActor mGenerateNotificationsActor;

    public CheckConditionsActor(GenerateNotificationsActor mGenerateNotificationsActor){
        this.mGenerateNotificationsActor = mGenerateNotificationsActor;
    }

    @Override
    protected void process(final AlertParam alertParam) throws PlatformException {
        mLogger.debug("### CheckConditionsActor");

        // geting alert status
        AlertStatus alertStatus = AlertStatusDAO.getInstance().findByAlertParam(alertParam);
        // Both checks throw before any event is touched. run() then logs the PlatformException and
        // moves on to the next AlertParam.
        if(alertStatus == null) throw new PlatformException(CodeException.OBJECT_NULL,"AlertStatus cannot is null for AlertParam id = " +alertParam.getId());
        if(alertStatus.getTablet() == null) throw new PlatformException(CodeException.OBJECT_NULL,"Tablet is null.");

        // geting alert site
        Site site = alertStatus.getTablet().getSite();
        // The site comes from the status's tablet. If there is no AlertSites row for this param
        // and site, no conditions are checked at all.
        AlertSites alertSite = AlertSitesDAO.getInstance().findByAlertParamAndSite(alertParam, site);
        if(alertSite != null) {

            // Creates the correct provider
            AlertParamTypeFactory factory = new AlertParamTypeFactory();
            TypeAlertParamProvider alertParamProvider = factory.getInstanceWithCode(alertParam);
            if (alertParamProvider == null)
                throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "TypeAlertParamProvider is null because factory impossible to construct.");

            // Checks conditions of alert
            List<AlertEvent> alertEvents = alertParamProvider.checkConditions(alertParam);

            // if conditions are found
            if (alertEvents != null) {
                // if alert condition are verified
                if (! alertEvents.isEmpty()) {
                    // Controls that AlertEvent of a same AlertParam to be the same expiration date not to overlay them
                    AlertEvent alertEvent = alertEvents.get(0);
                    boolean oldIsInstantly = false;
                    // Deactivation uses only the first event's AlertParam and expiry date. The
                    // other events in the list are not looked at here.
                    List<AlertEvent> alertEventsToDesactivated = AlertEventDAO.getInstance().findBeforeExpiryDateAndActive(alertEvent.getAlertParam(), alertEvent.getExpiryDate());
                    if (alertEventsToDesactivated != null && ! alertEventsToDesactivated.isEmpty()) {
                        for(AlertEvent alertEventToDesactived : alertEventsToDesactivated) {
                            alertEventToDesactived.setActive(false);
                            alertEventToDesactived.setUpdated(true);
                            AlertEventDAO.getInstance().createOrUpdate(alertEventToDesactived);
                            // This is overwritten on each pass, so it ends up holding the flag of
                            // the last deactivated event.
                            oldIsInstantly = alertEventToDesactived.isInstantly();
                        }
                    }

                    // for each alertEvent
                    for (AlertEvent newAlertEvent: alertEvents) {

                        // controls the frequency
                        EnumAlertsFrequency frequency = newAlertEvent.getAlertParam().getFrequency();

                        // if the frequency is differents of instantly
                        // or if the frequency is instantly and there is not old alert event
                        // or if the frequency is instantly and there is alert events and the old alert event is not instantly
                        // so, put in the queue.
                        if ( ! frequency.equals(EnumAlertsFrequency.INSTANTLY) ||
                                ( frequency.equals(EnumAlertsFrequency.INSTANTLY) && (alertEventsToDesactivated == null || alertEventsToDesactivated.isEmpty())) ||
                                ( frequency.equals(EnumAlertsFrequency.INSTANTLY) && (alertEventsToDesactivated != null && ! alertEventsToDesactivated.isEmpty()) && ! oldIsInstantly) ) {
                            // The condition above reduces to this: forward unless the frequency is
                            // INSTANTLY, some active event was just deactivated, and the last of
                            // those was instantly too. For example, INSTANTLY with nothing
                            // deactivated is forwarded, but INSTANTLY replacing an instantly event
                            // is not.
                            try {
                                // if alert condition are verified, it will generate the Notification
                                mGenerateNotificationsActor.putInQueue(newAlertEvent);
                            } catch (InterruptedException e) {
                                // Catching InterruptedException clears the interrupt flag, so this
                                // actor keeps running after run() logs the error. Events later in
                                // the list are not forwarded.
                                throw new PlatformException(CodeException.THREAD_INTERRUPED,"InterruptedException with GenerateNotificationsActor.putInQueue()",e);
                            }
                        }
                    }
                }
            }
        }else {
            mLogger.info("alertSite is not active (true) and inhibit (false) for alertParam id = "+alertParam.getId());
        }
    }

    @Override
    protected void queueIsEmpty(){

    }

    /**
     * Lets the two actors be wired after construction. The field must be set before the first
     * message that yields events.
     */
    public void setGenerateNotificationsActor(GenerateNotificationsActor generateNotificationsActor) {
        this.mGenerateNotificationsActor = generateNotificationsActor;
    }
}
