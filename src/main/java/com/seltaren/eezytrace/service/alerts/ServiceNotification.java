package com.seltaren.eezytrace.service.alerts;

import android.os.AsyncTask;

import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.alerts.AlertEventByProfileAsyncTask;
import com.seltaren.eezytrace.app.asynctask.alerts.CheckIfBellMustToBeYellowAsyncTask;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that holds the listeners, plus the user and section read at the last addListener.
 */
public class ServiceNotification {

	private static final Logger mLogger = Logger
			.getLogger(ServiceNotification.class);
	/** List of all listeners */
	private ArrayList<INotification> mListeners = new ArrayList<>();
	// Instance
	private static ServiceNotification sInstance;
	// To know click on bell it's clicked by who(user)
	private User mUser; 
	private Section mSection;

	private ServiceNotification() {
	}

	public static ServiceNotification getInstance() {
		if (null == sInstance) {
			sInstance = new ServiceNotification();
		}
		return sInstance;
	}

	/**
	 * Add listener into list notification 
	 * 
	 * @param listener Activity signed in notification
	 * @param checkNotification you need to launch check notifications before
	 *        notify all listeners
	 */
	public void addListener(INotification listener, boolean checkNotification) {
		// Any listener of the same class is dropped first, so each concrete class has at most one
		// listener. A relaunched activity replaces its old instance.
		if (!mListeners.isEmpty()) {
			removeMultipleInstance(listener);
		}
		mListeners.add(listener);
		// The user and section are re-read on every addListener and used by the later check and
		// bell tasks.
		mUser = SessionApplication.getInstance().getUserLocal();
		mSection = SessionApplication.getInstance().getSection();
		// When true, the alert check runs on a background task and nothing is notified
		// synchronously here.
		if (checkNotification) {
			this.checkIfShowNotification();
		} else {
			notifyListener();
		}
	}

	public void removeListener(INotification listener) {
		mListeners.remove(listener);
	}

	public boolean isAlreadyListener(INotification listener) {
		return mListeners.contains(listener);
	}

	/** In case of when we relaunch activity we can have multiple instance of activities */
	private void removeMultipleInstance(INotification listener) {
		Iterator<INotification> it = mListeners.iterator();

		while (it.hasNext()) {
			INotification iNotification = it.next();
			// Matching is by class name, not identity, so a new instance of the same activity
			// evicts the old one.
			if (iNotification.getClass().getName()
					.equals(listener.getClass().getName())) {
				it.remove();
			}
		}
	}

	/** 
	 * Check notifications if the user wants 
	 */
	private void checkIfShowNotification() {
		// Without a user, the error is only logged and no listener is refreshed.
		if (mUser == null) {
			mLogger.error(
					"User cannot null",
					new PlatformException(CodeException.UI_NOT_NULL, "In check if show notification, user cannot null."));
		} else {
			AlertEventByProfileAsyncTask alertAsync = new AlertEventByProfileAsyncTask(
					mUser, mSection);
			alertAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/** 
	 * Notify all listener signed in alerts service 
	 */
	public void notifyListener() {
		mLogger.debug("###=== start NOTIFY LISTENER");
		// This loops over the live list, so refreshNotification must not add or remove listeners.
		ArrayList<INotification> list = mListeners;
		if (null != list && !list.isEmpty()) {
			for (INotification iNotification : list) {
				// The bell check runs only when the header bar shows the bell. refreshNotification
				// is called for every listener.
				if (iNotification.getEezyHeaderBarView() != null && iNotification.getEezyHeaderBarView().getBellVisibility()) {
					CheckIfBellMustToBeYellowAsyncTask bell = new CheckIfBellMustToBeYellowAsyncTask(iNotification, mSection, mUser);
					bell.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				mLogger.debug("###=== REFRESH NOTIFICATION");
				iNotification.refreshNotification();
			}
		}		
	}
	
	public interface INotification {
		/** if without notification then initiate necessary */
		void initServiceNotification();
		/** Function called by class ServiceNotification */
		void refreshNotification();
		/** get EezyHeaderBarView associated */
		EezyHeaderBarView getEezyHeaderBarView();
	}
	
	/**
	 * A permit is released only when none are left, so this call never raises the count above one.
	 */
	public void releaseSemaphorePopin(){
		if(EezyTraceApplication.getInstance().getShowNotificationsActor().getSemaphore().availablePermits()==0){
			EezyTraceApplication.getInstance().getShowNotificationsActor().getSemaphore().release();
		}		
	}
}
