/*
 * Fetches one page of product trackings from ProductTrackingDAO in the background, using the
 * filter string, the current offset and Constants.LOAD_LIMIT, and appends it to a MultiAdapter on
 * the UI thread. onPostExecute then updates the offset and, if a handler was set before
 * completion, sends it the new offset and page size.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.multi.MultiAdapter;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;

import java.util.ArrayList;
import java.util.List;

public class ProductTrackingScrollAsyncTask extends AsyncTask<Void, Void, List<ProductTracking>> {

    private static final Logger mLogger = Logger.getLogger(ProductTrackingScrollAsyncTask.class);

    /**
     * Paging cursor: plus LOAD_LIMIT after a non-empty page, -1 after an empty successful load,
     * and unchanged after a failure.
     */
    private Long offset;
    /**
     * This is set in the background when the DAO throws, and it stops onPostExecute from treating
     * the empty result as the end of the list.
     */
    private boolean mLoadFailed;

    private String mFilter_str;

    private MultiAdapter mAdapter;

    private Handler handler = null;

    public ProductTrackingScrollAsyncTask(Long offset, String filter, MultiAdapter adapter){

        this.offset = offset;
        mAdapter = adapter;

        mFilter_str = filter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ProductTracking> doInBackground(Void... params) {

        List<ProductTracking> tmpProductTrackings = new ArrayList<>();

        try {

            tmpProductTrackings = ProductTrackingDAO.getInstance().findOpenedOffsetLimit(mFilter_str, offset, Constants.LOAD_LIMIT);

        } catch (PlatformException e) {
            // On a load error the empty list is returned, and onPostExecute keeps the offset.
            mLogger.error("error load data", e);
            mLoadFailed = true;
        }

        return tmpProductTrackings;
    }

    @Override
    protected void onPostExecute(List<ProductTracking> tmpProductTrackings) {
        super.onPostExecute(tmpProductTrackings);

        // Example: offset 0 and a non-empty page give LOAD_LIMIT, regardless of how many rows came
        // back.
        if (tmpProductTrackings != null && !tmpProductTrackings.isEmpty()) {
            mAdapter.addAll(tmpProductTrackings);
            offset += Constants.LOAD_LIMIT;
        }
        else if (!mLoadFailed) {
            offset = -1L;
        }
        if(handler!=null) {
            // obj holds the new offset and arg1 the size of the loaded page, for whatever handler
            // the caller attached.
            Message message = new Message();
            message.obj = offset;
            message.arg1 = tmpProductTrackings.size();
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
