/*
 * Loads one page of elements for a type control in the background and appends it to a
 * multi-element adapter on the UI thread. doInBackground builds a query condition from the
 * optional filter, the current offset and Constants.LOAD_LIMIT, sorted by edited date, and fetches
 * the page through TypeControlHelper. It also registers the elements it already holds in the
 * shared element-to-record map. onPostExecute adds the page to the adapter, moves the offset, and
 * reports the new offset and page size to the handler, if one was set with setHandler before the
 * task finished.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.adapter.multi.MultiElementsAdapter;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiElementScrollAsyncTask extends AsyncTask<Void, Void, List<AbstractAuditedDataComponentEntity>> {

    private static final Logger mLogger = Logger.getLogger(MultiElementScrollAsyncTask.class);

    private List<AbstractAuditedDataComponentEntity> mElements = new ArrayList<>();

    private TypeControl mTypeControl;

    /**
     * Paging cursor: it moves on by LOAD_LIMIT after each non-empty page, becomes -1 when a
     * successful load returns nothing, and stays unchanged after a failed load.
     */
    private Long offset;
    private boolean mLoadFailed;

    /**
     * This map is shared with the caller and filled in place by doInBackground, so the keys added
     * here land in the caller's own map.
     */
    private HashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementsRecordsMap;

    private MultiElementsAdapter mAdapter;

    private Filter mFilter;

    private Handler handler = null;

    public MultiElementScrollAsyncTask(TypeControl typeControl, List<AbstractAuditedDataComponentEntity> elements, HashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementsRecordsMap, Long offset, MultiElementsAdapter adapter, Filter filter){
        mTypeControl= typeControl;
        mElements = elements;
        this.offset = offset;
        mElementsRecordsMap = elementsRecordsMap;
        mAdapter = adapter;
        mFilter = filter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<AbstractAuditedDataComponentEntity> doInBackground(Void... params) {

        List<AbstractAuditedDataComponentEntity> tmpElements = new ArrayList<>();

        try {

            QueryCondition conditions = new QueryCondition();
            // A null filter list means no filtering; with a filter, the condition carries a
            // one-element list.
            List<Filter> filters = null;
            if(mFilter!=null) {
                filters = new ArrayList<>();
                filters.add(mFilter);
            }
            conditions.setFilters(filters);
            conditions.setOffset(offset);
            conditions.setLimit(Constants.LOAD_LIMIT);
            conditions.setSortByEditedDate(true);

            tmpElements = TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, null, conditions);

            // This registers each element of the list passed at construction, not the page just
            // loaded, with a null record. Whether the map is empty or not, an element gets an
            // entry only when it is not yet a key, so existing record beans are kept.
            for (AbstractAuditedDataComponentEntity element: mElements) {

                if (!mElementsRecordsMap.isEmpty()) {

                    if (!mElementsRecordsMap.containsKey(element)) {
                        mElementsRecordsMap.put(element, null);
                    }
                }else {
                    mElementsRecordsMap.put(element, null);
                }

            }

        } catch (PlatformException e) {
            // On a load error the empty list is returned, and onPostExecute keeps the offset.
            mLogger.error("error load data", e);
            mLoadFailed = true;
        }

        return tmpElements;
    }

    @Override
    protected void onPostExecute(List<AbstractAuditedDataComponentEntity> tmpElements) {
        super.onPostExecute(tmpElements);

        // Example: from offset 0, a non-empty first page moves the offset to LOAD_LIMIT and a
        // second page moves it to twice LOAD_LIMIT, even when a page is shorter than the limit. An
        // empty page after a successful load sets the sentinel -1 instead.
        if (tmpElements != null && !tmpElements.isEmpty()) {
            mAdapter.addAll(tmpElements);
            offset += Constants.LOAD_LIMIT;
        }
        else if (!mLoadFailed) {
            offset = -1L;
        }
        if(handler!=null) {
            // The message carries the updated offset in obj and the number of loaded items in
            // arg1.
            Message message = new Message();
            message.obj = offset;
            message.arg1 = tmpElements.size();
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
