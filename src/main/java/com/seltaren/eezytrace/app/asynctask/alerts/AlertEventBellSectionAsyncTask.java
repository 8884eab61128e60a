package com.seltaren.eezytrace.app.asynctask.alerts;

import android.os.AsyncTask;

import com.seltaren.eezytrace.app.adapter.SectionsAdapter;
import com.seltaren.eezytrace.beans.SectionToConnectBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;

import java.util.List;

/**
 * The class is an AsyncTask counting the alert events of each section for the bell.
 * 
 */
public class AlertEventBellSectionAsyncTask  extends AsyncTask<List<SectionToConnectBean>, Long, Void>{

	/** The logger. */
	private static final Logger mLogger = Logger.getLogger(AlertEventBellSectionAsyncTask.class);

	/** The section adapter. */
	private SectionsAdapter mSectionsAdapter;
	
	/**
	 * Constructor.
	 */
	public AlertEventBellSectionAsyncTask(SectionsAdapter sectionsAdapter) {
		super();
		mSectionsAdapter = sectionsAdapter;
	}

	@Override
	protected Void doInBackground(List<SectionToConnectBean>... params) {
		// Only the first list passed to execute is used.
		if(params != null){
			//Init Params
			List<SectionToConnectBean> sectionToConnectBeans = params[0];
			assert sectionToConnectBeans != null;
			
			for (SectionToConnectBean sectionToConnectBean : sectionToConnectBeans) {
				// Only sections whose count is still 0 are queried, so sections already counted
				// are skipped.
				if(sectionToConnectBean.getAlertEvents() == 0){
					// Count the alert events of the section without alert event user.
					long alertEvents = AlertHelper.countBySectionWithoutAlertEventUser(sectionToConnectBean.getSection());
					
					// Sections with no events keep 0 and cause no refresh.
					if(alertEvents > 0){
						// Set alert events count to bean.
						sectionToConnectBean.setAlertEvents(alertEvents);
						// The published value is ignored. Each publish only triggers a full list
						// refresh on the UI thread.
						publishProgress(alertEvents);
					}
				}
			}
		} else {
			mLogger.error("Params can't null in AlertEventBellSection async task.", 
					new PlatformException(CodeException.STANDARD_EXCEPTION, "Params can't null in AlertEventBellSection async task."));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Long... params) {
		// Task is NOT cancelled.
		if(!this.isCancelled() && mSectionsAdapter != null){
			// Refresh the list.
			mSectionsAdapter.notifyDataSetChanged();
		}
		
	}
}
