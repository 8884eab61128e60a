/*
 * Loads one page of convives in the background and hands it to a Handler on the main thread.
 * doInBackground builds a QueryCondition from the offset, the LOAD_LIMIT page size, the optional
 * filter, the search text, the sort flag and the pre-entered relation map. It queries
 * TypeControlHelper and wraps each returned Element in a ConviveBean. onPostExecute then computes
 * the next offset and posts the list, its size and that offset in a Message. setSortByDate and
 * setHandler must be called before execute, because the flag is read during the query and the
 * handler only afterwards.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.convive.ConviveBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoadConvivesOnScrollAsyncTask extends AsyncTask<Void, Void, List<ConviveBean>> {

	private static final Logger mLogger = Logger.getLogger(LoadConvivesOnScrollAsyncTask.class);

	protected Handler handler = null;

	//Date
	protected Date mDate;

	// Offset
	protected Integer offset;
	protected EezyTraceAdapter mAdapter;
	// session
	protected Section mSection;

	protected TypeControl mTypeControl;
	protected String mTextSearch;

	protected boolean isSortByDate;
	protected Filter mFilter;

	/**
	 * Passed unchanged to TypeControlHelper as the second argument of the page query.
	 */
	private List<? extends AbstractAuditedDataComponentEntity> mEltToIncludeInResult;

	/**
	 * May be null; handed to the query through setMapElementRelations without being read here.
	 */
	private Map<Element, List<ElementListRelation>> mPreSaisiesConvives = null;


	/**
	 * Async task to load element by type
	 *
	 * @param typeControl
	 * @param offset
	 * @param filter
	 * @param adapter
	 */
	public LoadConvivesOnScrollAsyncTask(TypeControl typeControl, Integer offset,
			String textSearch, EezyTraceAdapter adapter, List<? extends AbstractAuditedDataComponentEntity> eltToIncludeInResult, Filter filter, Date date, Map<Element, List<ElementListRelation>> presaisiesConvives) {
		mTypeControl = typeControl;
		this.offset = offset;
		mSection = SessionApplication.getInstance().getSection();
		mAdapter = adapter;
		mTextSearch = textSearch;
		mFilter = filter;
		mDate = date;
		mPreSaisiesConvives = presaisiesConvives;
		mEltToIncludeInResult = eltToIncludeInResult;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<ConviveBean> doInBackground(Void... params) {

		// Stays null when a PlatformException is logged, so onPostExecute receives null and the
		// handler gets a size of 0 and an offset of -1.
		List<ConviveBean> tmpListElements = null;

		try {
			tmpListElements = getListElementsOffsetLimit();
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		return tmpListElements;
	}
	
	public List<ConviveBean> getListElementsOffsetLimit() throws PlatformException {
		
		QueryCondition conditions = new QueryCondition();
		// Null when there is no filter; otherwise a one-element list holding mFilter.
		List<Filter> filters = null;
		
		if (mFilter != null) {
			filters = new ArrayList<>();
			filters.add(mFilter);
		}
		conditions.setFilters(filters);

		// offset must be non-null here, or unboxing throws before any query runs.
		conditions.setOffset(offset.longValue());
		// fetching only LOAD_LIMIT element per page
		conditions.setLimit(Constants.LOAD_LIMIT);
		conditions.setSortByEditedDate(isSortByDate);
		conditions.setLabel(mTextSearch);

		conditions.setMapElementRelations(mPreSaisiesConvives);

		List<ConviveBean> conviveBeanList = new ArrayList<ConviveBean>();

		List<? extends AbstractAuditedDataComponentEntity> elements = TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, mEltToIncludeInResult, conditions);

		if(elements != null && !elements.isEmpty()){
			for (AbstractAuditedDataComponentEntity element: elements) {
				ConviveBean conviveBean = new ConviveBean();
				// Every returned entity is cast to Element, so the helper must return Element
				// instances for this type control, or a ClassCastException ends the task.
				conviveBean.setConvive((Element) element);
				conviveBeanList.add(conviveBean);
			}
		}

		return conviveBeanList;
	}

	@Override
	protected void onPostExecute(List<ConviveBean> tmpListElements) {
		super.onPostExecute(tmpListElements);
		reloadAdapter(tmpListElements);
	}

	private synchronized void reloadAdapter(List<ConviveBean> tmpListElements) {

		if (tmpListElements != null && !tmpListElements.isEmpty()) {
			// If LOAD_LIMIT is 20, an offset of 40 becomes 60 after a non-empty page, whatever the
			// page's actual size.
			offset = offset + Constants.LOAD_LIMIT.intValue();

		} else {
			// A null result from a failed load and an empty page both set -1.
			offset = -1;
		}

		if (handler != null) {
			// arg2 carries the next offset, arg1 the number of loaded beans and obj the list
			// itself, which may be null.
			Message message = new Message();
			message.obj = tmpListElements;
			message.arg2 = offset;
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

	public void setSortByDate(boolean isSortByDate) {
		this.isSortByDate = isSortByDate;
	}
}
