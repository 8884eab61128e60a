package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterList;

import java.util.List;

/**
 * Loads filters page by page, appends each non-empty page to the adapter and reports the next
 * offset to the handler.
 */
public class LoadFiltersOnScrollAsyncTask extends AsyncTask<Void, Void, List<Filter>> {

	private static final Logger mLogger = Logger.getLogger(LoadFiltersOnScrollAsyncTask.class);

	// New Handler
	private Handler handler = null;

	// Offset
	private Long offset;
	// Item filter
	private Filter mFilter;
	private FilterList mFilterList;
	private EezyTraceAdapter mAdapter;

	/**
	 * Async task to load filters page by page
	 * @param offset
	 * @param filter
	 */
	public LoadFiltersOnScrollAsyncTask( Long offset,  Filter filter, FilterList filterList, EezyTraceAdapter adapter) {
		this.offset = offset;
		mFilter = filter;
		mFilterList = filterList;
		mAdapter = adapter;
	}

	@Override
	protected List<Filter> doInBackground(Void... params) {

		List<Filter> tmpListFilters = null;

		try {
			QueryCondition conditions = new QueryCondition();
			conditions.setOffset(offset);
			// fetching only LOAD_LIMIT element per page
			conditions.setLimit(Constants.LOAD_LIMIT);
			tmpListFilters = FilterDAO.getInstance().findAllOffsetLimit(mFilter, mFilterList, conditions);
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		return tmpListFilters;
	}

	@Override
	protected void onPostExecute(List<Filter> result) {
		super.onPostExecute(result);
		reloadAdapter(result);
	}

	/**
	 * Runs on the main thread from onPostExecute. After a non-empty page the next offset is offset
	 * + LOAD_LIMIT. After an empty load it is -1; a failed load keeps it.
	 */
	private synchronized void reloadAdapter(List<Filter> filters) {
		// Adding new items to the array
		if (filters != null && !filters.isEmpty()) {
			mAdapter.addAll(filters);
			offset = offset + Constants.LOAD_LIMIT;
		} else if (filters != null) {
			offset = -1L;
		}

		if (handler != null) {
			Message message = new Message();
			// Here obj is the Long offset, not the list as in the type record tasks. arg1 is the
			// page size, or 0 when null.
			message.obj = offset;
			message.arg1 = filters != null ? filters.size() : 0;
			handler.sendMessage(message);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
