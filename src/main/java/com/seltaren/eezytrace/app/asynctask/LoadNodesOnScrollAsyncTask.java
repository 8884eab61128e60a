package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.EezyGedAdapter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.ged.Node;

import java.util.List;

/**
 * Loads the children of fatherNode in pages of LOAD_LIMIT, appends them to the adapter and reports
 * the next offset to the handler.
 */
public class LoadNodesOnScrollAsyncTask extends AsyncTask<Void, Void, List<Node>> {

	private static final Logger mLogger = Logger.getLogger(LoadNodesOnScrollAsyncTask.class);

	// New Handler
	private Handler handler = null;

	// Offset
	private long offset;
	private EezyGedAdapter mAdapter;
	private Node fatherNode;

	/**
	 * Async task to load the children of a node page by page
	 * 
	 * @param father
	 * @param adapter
	 * @param offset
	 */
	public LoadNodesOnScrollAsyncTask(Node father, EezyGedAdapter adapter, long offset) {
		this.offset = offset;
		fatherNode = father;
		mAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<Node> doInBackground(Void... params) {

		List<Node> tmpListNodes = null;

		try {
			tmpListNodes = NodeDAO.getInstance().findChildren(fatherNode, offset, Constants.LOAD_LIMIT);
		} catch (PlatformException e) {
			mLogger.error("error load data", e);
		}
		return tmpListNodes;
	}

	@Override
	protected void onPostExecute(List<Node> result) {
		super.onPostExecute(result);
		reloadAdapter(result);
	}

	/**
	 * Adds the page to the adapter and refreshes it, then moves the offset forward by LOAD_LIMIT.
	 * An empty page sets the offset to -1; a failed load (null) keeps it.
	 */
	private synchronized void reloadAdapter(List<Node> result) {
		// Adding new items to the array
		if (result != null && !result.isEmpty()) {
			mAdapter.addAll(result);
			mAdapter.notifyDataSetChanged();
			offset += Constants.LOAD_LIMIT;
		} else if (result != null) {
			offset = -1L;
		}

		if (handler != null) {
			Message message = new Message();
			// obj is the boxed long offset, -1 at the end. arg1 is the page size, or 0 when the
			// load failed.
			message.obj = offset;
			message.arg1 = result != null ? result.size() : 0;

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
