/*
 * Popup notification provider: it is blocking and plays the default notification ringtone. execute
 * notifies ServiceNotification listeners and then acts on the profile state stored by
 * sendMessageToUI. For GOOD_PROFIL it shows a non-cancelable dialog with the DefaultMessage title
 * and HTML body. The dialog is an AlertsDialog on the current activity, or a system-alert
 * AlertDialog from the given context when there is no activity. Its positive button dismisses it,
 * releases workDataSemaphore and records an acknowledgement. Other profile states release the
 * semaphore at once.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.view.WindowManager;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.dialog.AlertsDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.parameter.PopupParameter;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertEventNotification;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

import java.util.concurrent.Semaphore;

public class PopupNotificationProvider extends TypeWithParameterNotificationProvider<PopupParameter>  {
	/**
	 * The code type that TypeNotificationFactory matches to build this provider; a popup entry
	 * wins over a bell entry.
	 */
	public static final String NOTIFICATION_TYPE = "NOTIFICATION.TYPE.TABLET.POPIN";
	/**
	 * Used only to log acknowledgement failures from the dialog buttons.
	 */
	private static final Logger mLogger = Logger.getLogger(PopupNotificationProvider.class);

	public PopupNotificationProvider(AlertEvent alertEvent, AlertNotifications alertNotification, PopupParameter parameters) {
		super(alertEvent, alertNotification, parameters);
	}

	@Override
	EnumAlertEventNotification getEnumAlertEventNotification() {
		return EnumAlertEventNotification.EVENT_POPIN;
	}
	
	@Override
	public boolean isBlocking() {
		return true;
	}

	@Override
	void playSound(Context context) {
		// Play sound
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}

	@Override
	public void execute(final Context context, final Semaphore workDataSemaphore) {
		EezyTraceApplication application = ((EezyTraceApplication)context.getApplicationContext());
		
		Activity currentActivity = application.getCurrentActivity();
		ServiceNotification.getInstance().notifyListener();
		
		// Show message
		switch (mEnumProfilCurrentShowNotification) {
			case GOOD_PROFIL:
			{
				String title = mDefaultMessage.getTitle();
				String bodyHTML = mDefaultMessage.getBody();
				// The time elapsed since the event's creation date; only the activity-hosted
				// AlertsDialog shows it.
				String timeSpentByNotification = FormaterHelper.getTimeSpentByNotification(context, mAlertEvent.getCreationDate());

				// With a foreground activity the app's own dialog fragment is used, otherwise a
				// plain AlertDialog is built from the supplied context.
				if(currentActivity != null) {
					FragmentManager fragmentManager = currentActivity.getFragmentManager();
					final AlertsDialog dialog = new AlertsDialog();
					
					// Title
					if (title != null && !title.isEmpty()) {
						dialog.setTextTitle(title);
					}
					// Body
					if (bodyHTML != null && !bodyHTML.isEmpty()) {
						dialog.setTextBody(bodyHTML);
					}
					// Time spent
					if (timeSpentByNotification != null && !timeSpentByNotification.isEmpty()) {
						dialog.setTextSpentTime(timeSpentByNotification);
					}
					
					dialog.setListener(new EezyDialog.EezyDialogListener() {
						
						@Override
						public void onPositiveButtonClicked() {
							dialog.dismiss();
							// The semaphore is released before acknowledging, so it is freed even
							// when acknowledgeAlertEvent throws; that failure is only logged.
							workDataSemaphore.release();

	                        try {
	                        	acknowledgeAlertEvent();
							} catch (PlatformException e) {
								mLogger.error("Error during aknowledgeAlertEvent", e);
							}
						}
						
						@Override
						public void onNeutralButtonClicked() {
						}
						
						@Override
						public void onNegativeButtonClicked() {
						}
					});

					// Because the dialog is non-cancelable, back presses and outside touches do
					// not dismiss it, and the positive button is the only path that releases the
					// semaphore.
					dialog.setCancelable(false);
					dialog.show(fragmentManager, "AlertsDialog");
				} else {
					final AlertDialog.Builder popupAlert = new AlertDialog.Builder(context);
					
					// Title
					if (title != null && !title.isEmpty()) {
						popupAlert.setTitle(title);
					} else {
						// When there is no title, a resource string is used as the title; the body
						// has no such fallback.
						popupAlert.setTitle(R.string.alert_notification);
					}
					// Body
					if (bodyHTML != null && !bodyHTML.isEmpty()) {
						// The body is rendered as HTML here, just as AlertsDialog receives the raw
						// HTML string.
						popupAlert.setMessage(Html.fromHtml(bodyHTML));
					}
					popupAlert.setCancelable(false);
					popupAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							workDataSemaphore.release();

	                        try {
	                        	acknowledgeAlertEvent();
							} catch (PlatformException e) {
								mLogger.error("Error during aknowledgeAlertEvent", e);
							}
						}
					});
					
					AlertDialog alert = popupAlert.create();
					// A TYPE_SYSTEM_ALERT window lets the dialog appear from a non-activity
					// context; Android requires the overlay permission for this window type.
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
				}
				
				break;
			}
			case NONE_PROFIL: 
			{
				// With no profile shown, the popup is replaced by the sound; the semaphore is
				// released immediately and no acknowledgement is saved.
				playSound(context);
				workDataSemaphore.release();
				
				if(currentActivity == null) {
				    context.startActivity(IntentHelper.getUsersIntent(context, true));
				}
				break;
			}
			case OTHER_PROFIL:
			{
				// For another profile nothing is shown or played; only the waiting semaphore is
				// released.
				workDataSemaphore.release();
				break;
			}
		}
	}
}
