package com.seltaren.eezytrace.app.asynctask.alerts;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.beans.AlertBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class LoadAlertEventOnScrollAsyncTask represent the asynchronous task used to
 * load the alert event with a user and a section.
 */
public class LoadAlertEventOnScrollAsyncTask extends
		AsyncTask<Void, AlertBean, List<AlertEvent>> {

	/** The mLogger. */
	private static final Logger mLogger = Logger
			.getLogger(LoadAlertEventOnScrollAsyncTask.class);

	/** The adapter. */
	private EezyTraceAdapter mAdapter;

	/** The handler to send the result. */
	private Handler handler = null;

	/** The offset */
	private Long offset;

	/** The user. */
	private User mUser;

	/** The section. */
	private Section mSection;
	
	/** The text when no alert to display.*/
	private TextView mNoAlertText;

	/** True when the page query failed, so the offset must be kept. */
	private boolean mLoadFailed;

	/**
	 * Constructor.
	 * 
	 * @param user
	 *            the user [User]
	 * @param adapter
	 * @param section
	 * @param offset
	 */
	public LoadAlertEventOnScrollAsyncTask(Long offset, EezyTraceAdapter adapter,
			Section section, User user) {
		this.offset = offset;
		this.mAdapter = adapter;
		this.mSection = section;
		this.mUser = user;
	}

	@Override
	protected List<AlertEvent> doInBackground(Void... params) {
		// If findByProfile throws, the empty list is returned, and the offset is kept. If the
		// conversion loop throws, the events already loaded are returned.
		List<AlertEvent> alertEvents = new ArrayList<AlertEvent>();
		try {
			// Load the next page of alert events.
			QueryCondition conditions = new QueryCondition();
			conditions.setOffset(offset);
			conditions.setLimit(Constants.ALERTS_LOAD_LIMIT);
			conditions.setSortByEditedDate(true);

			alertEvents = AlertHelper
					.findByProfile(mUser, mSection, conditions);

			if (alertEvents != null && !alertEvents.isEmpty()) {
				// Each bean is published on its own, so rows appear in the adapter as they are
				// converted, before onPostExecute runs.
				for (AlertEvent alertEvent : alertEvents) {
					// Transform AlertEvent to AlertBean
					AlertBean alertBean = AlertHelper.toAlertBeanFromAlertEvent(alertEvent, mUser);
					
					// Publish the alert bean to the adapter.
					publishProgress(alertBean);
				}
			}

		} catch (PlatformException e) {
			mLogger.error("error load data", e);
			mLoadFailed = alertEvents.isEmpty();
		}
		return alertEvents;
	}

	@Override
	protected void onProgressUpdate(AlertBean... values) {
		// The first row received hides the no-alert text. It must be set with setNoAlertText
		// before execute to take effect.
		if(mNoAlertText != null){
			mNoAlertText.setVisibility(View.GONE);
		}
		// publishProgress is always called with exactly one bean, so only the first value is read.
		mAdapter.add(values[0]);
	}

	@Override
	protected void onPostExecute(List<AlertEvent> result) {
		reloadAdapter(result);
	}

	/**
	 * Reload adapter.
	 * 
	 * @param result
	 *            the result
	 */
	private synchronized void reloadAdapter(List<AlertEvent> result) {
		// The rows were already added through onProgressUpdate, so only the offset is updated
		// here.
		if (result != null && !result.isEmpty()) {
			// The offset advances by the full limit even when the page is short. With a limit of
			// 20, offset 0 becomes 20.
			offset = offset + Constants.ALERTS_LOAD_LIMIT;
		} else if (!mLoadFailed) {
			// No more item
			offset = -1l;
		}

		// The handler is read after the load finishes, so it has to be set before execute.
		if (handler != null) {
			Message message = new Message();
			message.obj = offset;
			// arg1 carries the number of events in this page, or 0 for null.
			message.arg1 = result != null ? result.size() : 0;
			handler.sendMessage(message);
		}

	}

	/**
	 * Gets the handler to deal with the result.
	 * 
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Sets the handler to deal with the result.
	 * 
	 * @param handler
	 *            the new handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 
	 * Set the text when no alert to display.
	 * 
	 * @param textNoAlert
	 */
	public void setNoAlertText(TextView textNoAlert) {
		this.mNoAlertText = textNoAlert;
	}

}
