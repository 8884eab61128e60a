package com.seltaren.eezytrace.app.asynctask.alerts;

import android.os.AsyncTask;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

/**
 * The class is an AsyncTask to check if bell Header must to be yellow.
 * 
 */
public class CheckIfBellMustToBeYellowAsyncTask  extends AsyncTask<Void, Void, Boolean>{

	/** The logger. */
	private static final Logger mLogger = Logger.getLogger(CheckIfBellMustToBeYellowAsyncTask.class);

	/** The listener. */
	private ServiceNotification.INotification mListener;

	/** The section. */
	private Section mSection;

	/** The user. */
	private User mUser;
	
	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            the listener displaying the bell
	 * @param section
	 *            the section
	 * @param user
	 *            the user
	 */
	public CheckIfBellMustToBeYellowAsyncTask(ServiceNotification.INotification listener, Section section, User user) {
		super();
		mListener = listener;
		this.mSection = section;
		this.mUser = user;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The default is false, so a null user or a database error leaves the bell not yellow.
		boolean isBellYellow = false;
		try {
			
			// Without a user, no count is made at all.
			if(mUser != null){
				// Count AlertEvents which must be acknowledge in database.
				long countByCondition = TabletAlertDAO.getInstance().countAllToAcknowledge(false);
				// First check TabletAlert in database
				if(countByCondition > 0 ){
					// Tablet alerts waiting for acknowledgement decide first. The profile count is
					// only queried when there are none.
					isBellYellow = true;
				} else if(AlertHelper.countByProfileWithoutAlertEventUser(mUser, mSection, true) > 0){
					isBellYellow = true;
				} 
				//Otherwise, nothing to do.
			}
			
		} catch (DatabaseException e) {
			mLogger.error("Error during count Alerts.", e);
		}
		return isBellYellow;
	}
	
	/**
	 * Display the bell yellow or not.
	 * 
	 * @param isBellYellow
	 *            whether the bell must be yellow
	 */
	@Override
	protected void onPostExecute(Boolean isBellYellow) {
		// doInBackground always returns a non-null value, so the null check only matters for other
		// callers.
		if (!isCancelled() && mListener != null && isBellYellow != null) {
			mListener.getEezyHeaderBarView().displayBellYellow(isBellYellow);
		}
	}
}
