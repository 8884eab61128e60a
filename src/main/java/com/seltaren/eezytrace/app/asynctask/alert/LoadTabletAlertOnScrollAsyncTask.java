package com.seltaren.eezytrace.app.asynctask.alert;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alert.TabletAlert;

import java.util.List;

/**
 * The class is an AsyncTask for loading TabletAlert from database.
 */
public class LoadTabletAlertOnScrollAsyncTask  extends AsyncTask<Void, Void, List<TabletAlert>> {

	/** The mLogger. */
	private static final Logger mLogger = Logger
			.getLogger(LoadTabletAlertOnScrollAsyncTask.class);

	/** The adapter. */
	private EezyTraceAdapter mAdapter;

	/** The handler to send the result. */
	private Handler handler = null;

	/** The offset */
	private Long offset;


	/**
	 * Constructor.
	 * 
	 * @param offset
	 *            the offset of the first alert to load
	 * @param adapter
	 *            the adapter receiving the alerts
	 */
	public LoadTabletAlertOnScrollAsyncTask(Long offset, EezyTraceAdapter adapter) {
		this.offset = offset;
		this.mAdapter = adapter;
	}

	@Override
	protected List<TabletAlert> doInBackground(Void... params) {
		List<TabletAlert> tmpTabletAlerts = null;
		try {
			// Load the next page of tablet alerts.
			QueryCondition conditions = new QueryCondition();
			// offset is the index of the first row of this page. Each page holds at most
			// Constants.ALERTS_LOAD_LIMIT rows, ordered by edited date.
			conditions.setOffset(offset);
			conditions.setLimit(Constants.ALERTS_LOAD_LIMIT);
			conditions.setSortByEditedDate(true);

			tmpTabletAlerts = TabletAlertDAO.getInstance().find(conditions);
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		// A query error returns null, which reloadAdapter answers by keeping the offset.
		return tmpTabletAlerts;
	}
	
	@Override
	protected void onPostExecute(List<TabletAlert> result) {
		super.onPostExecute(result);
		reloadAdapter(result);
	}
	
	/**
	 * Reload adapter.
	 * 
	 * @param result
	 *            the result
	 */
	private synchronized void reloadAdapter(List<TabletAlert> result) {
		// An empty page sets offset to -1, which is what the handler receives when there is
		// nothing more to load. A failed load (null) keeps the offset.
		if (result != null && !result.isEmpty()) {
			// Add item to view.
			mAdapter.addAll(result);
			// The offset advances by the full limit even when the page is short. With a limit of
			// 20, offset 40 becomes 60.
			offset = offset + Constants.ALERTS_LOAD_LIMIT;
		} else if (result != null) {
			// No more item
			offset = -1l;
		}

		// The handler is read after the load finishes, so it has to be set before execute.
		if (handler != null) {
			Message message = new Message();
			message.obj = offset;
			// arg1 carries the number of rows in this page, or 0 when the query failed.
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

}
