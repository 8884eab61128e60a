/*
 * Base for notification providers that deliver an alert event to the UI thread and act on it
 * there. setMessage supplies the parsed DefaultMessage. sendMessageToUI stores the current profile
 * state and posts this provider to a Handler, using the subtype's enum id as the message code.
 * execute, given a Context and a semaphore, reads the state stored by those calls.
 * acknowledgeAlertEvent saves an AlertEventUser for the session's tablet, section and user, then
 * notifies ServiceNotification listeners.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.common.enums.EnumProfilCurrentNotification;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertEventNotification;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

import java.util.Date;
import java.util.concurrent.Semaphore;

public abstract class TypeNotificationProvider {
	protected DefaultMessage mDefaultMessage;
	/**
	 * Set only by sendMessageToUI; execute switches on it, and a switch on a null enum throws
	 * NullPointerException, so sendMessageToUI must come first.
	 */
	protected EnumProfilCurrentNotification mEnumProfilCurrentShowNotification;
	protected AlertEvent mAlertEvent;
	protected AlertNotifications mAlertNotification;

	public TypeNotificationProvider(AlertEvent alertEvent, AlertNotifications alertNotification) {
		mAlertEvent = alertEvent;
		mAlertNotification = alertNotification;
	}

	/**
	 * Send message to UI Thread.
	 * @param handler
	 * @param enumProfilCurrentStatus
	 */
	public void sendMessageToUI(Handler handler, EnumProfilCurrentNotification enumProfilCurrentStatus) {
		mEnumProfilCurrentShowNotification = enumProfilCurrentStatus;
		// The message code is the subtype's enum id and its object is this provider, so the
		// handler can tell popup from bell and reach the provider.
		Message message = handler.obtainMessage(this.getEnumAlertEventNotification().getId(), this);
		message.sendToTarget();
	}

	/**
	 * Execute action.
	 * @param context
	 * @param workDataSemaphore
	 */
	public abstract void execute(Context context, final Semaphore workDataSemaphore);
	public abstract boolean isBlocking();

	/**
	 * Play sound.
	 * @param context
	 */
	abstract void playSound(Context context);
	
	/**
	 * Get enum Notification.
	 * @return
	 */
	abstract EnumAlertEventNotification getEnumAlertEventNotification();
	
	/**
	 * Send action acknowledge.
	 * @throws PlatformException
	 */
	void acknowledgeAlertEvent() throws PlatformException {
		Tablet tablet = SessionApplication.getInstance().getTablet();
		Section section = SessionApplication.getInstance().getSection();
		User user = SessionApplication.getInstance().getUserLocal();
		// The acknowledgement time is the current date, taken when the button is pressed.
		Date dateAcknowledge = TimeHelper.getCurrentDate();
		
		AlertEventUser alertEventUser = new AlertEventUser(mAlertEvent, tablet, section, user, dateAcknowledge);
		AlertEventUserDAO.getInstance().createOrUpdate(alertEventUser);
		
		// Listeners are notified after the save, so a refresh sees the acknowledgement.
		ServiceNotification.getInstance().notifyListener();
	}

	/* **************
	 * Setters
	 ****************/

	public void setMessage(DefaultMessage message) {
		// Must be called before execute, because PopupNotificationProvider reads the title and
		// body from this message.
		mDefaultMessage = message;
	}
	
	/* **************
	 * Getters
	 ****************/
	
	public AlertNotifications getAlertNotification() {
		return mAlertNotification;
	}
	
	public AlertEvent getAlertEvent() {
		return mAlertEvent;
	}
}
