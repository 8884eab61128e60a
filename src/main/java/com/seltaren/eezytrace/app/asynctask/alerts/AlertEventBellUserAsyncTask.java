package com.seltaren.eezytrace.app.asynctask.alerts;

import android.os.AsyncTask;

import com.seltaren.eezytrace.app.adapter.UsersAdapter;
import com.seltaren.eezytrace.beans.UserToConnectBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;

import java.util.HashMap;
import java.util.List;

/**
 * The class is an AsyncTask counting the alert events of each user for the bell.
 * 
 */
public class AlertEventBellUserAsyncTask  extends AsyncTask<List<UserToConnectBean>, Long, Void>{

	/** The logger. */
	private static final Logger mLogger = Logger.getLogger(AlertEventBellUserAsyncTask.class);

	/** The user adapter. */
	private UsersAdapter mUsersAdapter;
	
	/** The section to load alert event bell. */
	private Section mSection;

	private HashMap<Profile, Long> mAlertEventByProfile;
	
	/**
	 * Constructor.
	 */
	public AlertEventBellUserAsyncTask(UsersAdapter usersAdapter, Section section) {
		super();
		mUsersAdapter = usersAdapter;
		mSection = section;
		mAlertEventByProfile = new HashMap<Profile, Long>();
	}

	@Override
	protected Void doInBackground(List<UserToConnectBean>... params) {
		if(params != null){
			//Init Params
			List<UserToConnectBean> userToConnectBeans = params[0];
			assert userToConnectBeans != null;
			
			for (UserToConnectBean userToConnectBean : userToConnectBeans) {
				// Only users whose count is still 0 are queried, and the count is scoped to
				// mSection.
				if(userToConnectBean.getAlertEvents() == 0){
					// Count the alert events of the user's profile without alert event user.
					Long alertEvents = AlertHelper.countByProfileWithoutAlertEventUser(userToConnectBean.getUser(), mSection, true);
					
					// The count is a Long and is unboxed here, so a null from the helper throws
					// NullPointerException.
					if(alertEvents > 0){
						// Set alert events count to bean.
						userToConnectBean.setAlertEvents(alertEvents);
						// The published value is ignored. Each publish only triggers a full list
						// refresh on the UI thread.
						publishProgress(alertEvents);
					}
				}
			}
		} else {
			mLogger.error("Params can't null in AlertEventBellUser async task.", 
					new PlatformException(CodeException.STANDARD_EXCEPTION, "Params can't null in AlertEventBellUser async task."));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Long... params) {
		// Task is NOT cancelled.
		if(!this.isCancelled() && mUsersAdapter != null){
			// Refresh the list.
			mUsersAdapter.notifyDataSetChanged();
		}
		
	}
}
