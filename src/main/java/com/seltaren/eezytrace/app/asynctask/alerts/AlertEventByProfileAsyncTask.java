package com.seltaren.eezytrace.app.asynctask.alerts;

import android.os.AsyncTask;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

import java.util.List;

/**
 * The Class AlertEventByProfileAsyncTask represent the asynchronous task used to load the alert event with a user and a section.
 */
public class AlertEventByProfileAsyncTask extends AsyncTask<Void, Void, List<AlertEvent>>{

	/** The logger. */
	private static final Logger mLogger = Logger.getLogger(AlertEventByProfileAsyncTask.class);

	/** The user. */
	private User mUser;
	
	/** The section. */
	private Section mSection;
	
	/**
	 * Constructor.
	 * 
	 * @param user
	 *            the user [User] 
	 * @param section
	 *            the section [Section]
	 */
	public AlertEventByProfileAsyncTask(User user, Section section) {
		super();
		this.mUser = user;
		this.mSection = section;
	}

	@Override
	protected List<AlertEvent> doInBackground(Void... params) {
		// The result may be null. onPostExecute handles null the same way as an empty list.
		return AlertHelper.findByProfileWithoutAlertEventUser(mUser, mSection);
	}
	
	/**
	 * Queue the alert events for notification, or notify the listener when there is none.
	 * 
	 * @param result
	 *            the result
	 */
	@Override
	protected void onPostExecute(List<AlertEvent> result) {
		
		// A cancelled task, a null result and an empty result all fall through to notifyListener.
		// Only a live, non-empty result is queued.
		if (!isCancelled() && result != null && !result.isEmpty()) {
			for (AlertEvent alertEvent : result) {
				try {
					// Events are queued one by one. An interrupt on one event is logged, and the
					// loop continues with the next.
					EezyTraceApplication.getInstance().getShowNotificationsActor().putInQueue(alertEvent);
				} catch (InterruptedException e) {
					mLogger.error("showNotificationsActor.putInQueue()", new PlatformException(CodeException.THREAD_INTERRUPED, "showNotificationsActor.putInQueue()", e));
				}
			}
		} else {
			ServiceNotification.getInstance().notifyListener();
		}
		
	}

}
