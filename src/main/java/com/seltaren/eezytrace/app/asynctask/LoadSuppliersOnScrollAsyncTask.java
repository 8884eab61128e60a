/*
 * Loads one page of suppliers in the background, appends it to the adapter and reports the next
 * offset through an optional Handler. doInBackground queries SupplierDAO with the given offset,
 * the LOAD_LIMIT page size, the filter and the supplier criterion. On the main thread, a non-empty
 * page is added and the offset is moved forward. A failed or empty load sets the offset to -1.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.google.common.collect.Lists;

import java.util.List;

public class LoadSuppliersOnScrollAsyncTask extends AsyncTask<Void, Void, List<Supplier>> {

	private static final Logger mLogger = Logger.getLogger(LoadSuppliersOnScrollAsyncTask.class);

	// New Handler
	private Handler handler = null;

	// Offset
	private Long offset;
	// Item filter
	private Supplier mSupplier;
	private EezyTraceAdapter mAdapter;
	private Filter mFilter;

	/**
	 * Async task to load suppliers page by page
	 * @param offset
	 */
	public LoadSuppliersOnScrollAsyncTask( Long offset, Supplier supplier, EezyTraceAdapter adapter, Filter filter) {
		this.offset = offset;
		mSupplier = supplier;
		mAdapter = adapter;
		mFilter = filter;
	}

	@Override
	protected List<Supplier> doInBackground(Void... params) {

		List<Supplier> tmpListSuppliers = null;

		try {
			QueryCondition conditions = new QueryCondition();
			conditions.setOffset(offset);
			// fetching only LOAD_LIMIT element per page
			conditions.setLimit(Constants.LOAD_LIMIT);
			// Always a one-element list, so a null mFilter becomes a list holding one null entry.
			conditions.setFilters(Lists.newArrayList(mFilter));
			// The supplier criterion is wrapped the same way, as a single-element list.
			tmpListSuppliers = SupplierDAO.getInstance().find(Lists.newArrayList(mSupplier), conditions);
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		return tmpListSuppliers;
	}

	@Override
	protected void onPostExecute(List<Supplier> result) {
		super.onPostExecute(result);
		reloadAdapter(result);
	}

	/**
	 * Runs on the main thread from onPostExecute. The adapter is refreshed only when rows were
	 * added.
	 */
	private synchronized void reloadAdapter(List<Supplier> suppliers) {
		// Adding new items to the array
		if (suppliers != null && !suppliers.isEmpty()) {
			mAdapter.addAll(suppliers);
			mAdapter.notifyDataSetChanged();
			offset = offset + Constants.LOAD_LIMIT;
		} else {
			// Both a null result from a PlatformException and an empty page set -1.
			offset = -1L;
		}

		if (handler != null) {
			Message message = new Message();
			// obj carries the next offset as a Long and arg1 the page size, which is 0 on failure.
			message.obj = offset;
			message.arg1 = suppliers != null ? suppliers.size() : 0;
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
