/*
 * Bell notification provider: it is non-blocking and plays no sound. On execute it tells
 * ServiceNotification listeners to refresh. It opens the users screen only for NONE_PROFIL when
 * the application has no current activity.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider;

import android.app.Activity;
import android.content.Context;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertEventNotification;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

import java.util.concurrent.Semaphore;

public class BellNotificationProvider extends TypeNotificationProvider {
	/**
	 * The code type that TypeNotificationFactory compares with AlertNotifications.getCodeType to
	 * select this provider.
	 */
	public static final String NOTIFICATION_TYPE = "NOTIFICATION.TYPE.TABLET.COUNTER";
	
	public BellNotificationProvider(AlertEvent alertEvent, AlertNotifications alertNotification) {
		super(alertEvent, alertNotification);
	}
	
	@Override
	EnumAlertEventNotification getEnumAlertEventNotification() {
		return EnumAlertEventNotification.EVENT_BELL;
	}
	
	@Override
	public boolean isBlocking() {
		// Reported as non-blocking; execute here never touches workDataSemaphore.
		return false;
	}
	
	@Override
	void playSound(Context context) {
		// Nothing
	}
	
	@Override
	public void execute(final Context context, final Semaphore workDataSemaphore) {
		EezyTraceApplication application = ((EezyTraceApplication)context.getApplicationContext());
		
		Activity currentActivity = application.getCurrentActivity();
		// Listeners are notified before the switch, so it happens for every profile state.
		ServiceNotification.getInstance().notifyListener();
		
		// Not blocking, no sound
		switch (mEnumProfilCurrentShowNotification) {
			case GOOD_PROFIL:
			{
				// Nothing
				break;	
			}
			case NONE_PROFIL: 
			{
				if(currentActivity == null) {
				    context.startActivity(IntentHelper.getUsersIntent(context, true));
				}
				break;
			}
			case OTHER_PROFIL:
			{
				// Nothing
				break;
			}
		}
	}
}
