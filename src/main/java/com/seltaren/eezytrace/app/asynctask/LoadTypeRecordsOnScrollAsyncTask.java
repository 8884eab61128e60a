/*
 * Loads one page of elements of a TypeControl in the background and posts it to a Handler, without
 * touching the adapter. getListElementsOffsetLimit builds the query from the offset, the
 * LOAD_LIMIT page size, the optional filter, the search text and the sort flag, then asks
 * TypeControlHelper for the matching entities. On the main thread, reloadAdapter moves the offset
 * forward by one page after a non-empty result, or sets it to -1. It then sends the list, its size
 * and the new offset. setSortByDate and setHandler must be called before execute.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class LoadTypeRecordsOnScrollAsyncTask extends AsyncTask<Void, Void, List<? extends AbstractAuditedDataComponentEntity>> {

	private static final Logger mLogger = Logger.getLogger(LoadTypeRecordsOnScrollAsyncTask.class);

	protected Handler handler = null;

	// Offset
	protected Long offset;
	protected EezyTraceAdapter mAdapter;
	// session
	protected Section mSection;

	protected TypeControl mTypeControl;
	protected String mTextSearch;

	protected boolean isSortByDate;
	protected Filter mFilter;

	/**
	 * Async task to load element by type
	 *
	 * @param typeControl
	 * @param offset
	 * @param adapter
	 */
	public LoadTypeRecordsOnScrollAsyncTask(TypeControl typeControl, Long offset,
			String textSearch, EezyTraceAdapter adapter, Filter filter) {
		mTypeControl = typeControl;
		this.offset = offset;
		mSection = SessionApplication.getInstance().getSection();
		mAdapter = adapter;
		mTextSearch = textSearch;
		mFilter = filter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<? extends AbstractAuditedDataComponentEntity> doInBackground(Void... params) {

		// Remains null if the query throws a PlatformException, which reloadAdapter treats like an
		// empty page.
		List<? extends AbstractAuditedDataComponentEntity> tmpListElements = null;

		try {
			QueryCondition condition = new QueryCondition();
			condition.setOffset(offset);
			// fetching only LOAD_LIMIT element per page
			condition.setLimit(Constants.LOAD_LIMIT);
			tmpListElements = getListElementsOffsetLimit();
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		return tmpListElements;
	}
	
	public List<? extends AbstractAuditedDataComponentEntity> getListElementsOffsetLimit() throws PlatformException {
		
		QueryCondition conditions = new QueryCondition();
		List<Filter> filters = null;
		
		// With no filter the query gets a null list; otherwise it gets a one-element list.
		if (mFilter != null) {
			filters = new ArrayList<>();
			filters.add(mFilter);
		}
		conditions.setFilters(filters);

		conditions.setOffset(offset);
		// fetching only LOAD_LIMIT element per page
		conditions.setLimit(Constants.LOAD_LIMIT);
		conditions.setSortByEditedDate(isSortByDate);
		conditions.setLabel(mTextSearch);
		// Passes null as the second argument, where the convive loader passes its element list.
		return TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, null, conditions);
	}

	@Override
	protected void onPostExecute(List<? extends AbstractAuditedDataComponentEntity> tmpListElements) {
		super.onPostExecute(tmpListElements);
		reloadAdapter(tmpListElements);
	}

	private synchronized void reloadAdapter(List<? extends AbstractAuditedDataComponentEntity> tmpListElements) {

		if (tmpListElements != null && !tmpListElements.isEmpty()) {
			// If LOAD_LIMIT is 20, an offset of 20 becomes 40 after any non-empty page.
			offset = offset + Constants.LOAD_LIMIT;

		} else {
			// A failed load (null) and an empty page both end paging with -1.
			offset = -1L;
		}

		if (handler != null) {
			Message message = new Message();
			message.obj = tmpListElements;
			// The Long offset is narrowed to int for arg2. -1 stays -1.
			message.arg2 = offset.intValue();
			message.arg1 = tmpListElements != null ? tmpListElements.size() : 0;
			handler.sendMessage(message);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The flag is read in the background query, so it must be set before execute.
	 */
	public void setSortByDate(boolean isSortByDate) {
		this.isSortByDate = isSortByDate;
	}
}
