/*
 * Loads one page of records in the background for the session's process, profile and section plus
 * the given type, date and state filters. Each record becomes a bean that is added to the adapter
 * on the UI thread as soon as it is built. When the page is done, the task moves the paging
 * offset. If a handler is set, it also sends that handler the new offset and the number of records
 * loaded.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.beans.AbstractRecordBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractLoadRecordsOnScrollAsyncTask<T extends AbstractRecordBean> extends
        AsyncTask<Void, T, List<Record>> {

    private static final Logger mLogger = Logger.getLogger(AbstractLoadRecordsOnScrollAsyncTask.class);

    private TextView mNoItem;
    private EezyTraceAdapter mAdapter;
    private Handler handler = null;
    /**
     * Start of the page to read; after the run it holds the next start, or -1 once no records
     * remain.
     */
    private Long offset;
    /**
     * Set in the catch block when no records were read, so reloadAdapter leaves the offset
     * unchanged instead of marking the end.
     */
    private boolean mLoadFailed;
    private EnumTypeFilter typeFilter;
    private Date startDate;
    private Date stopDate;
    private EnumRecordState[] states;

    public AbstractLoadRecordsOnScrollAsyncTask(EezyTraceAdapter adapter, Long offset, EnumTypeFilter typeFilter,
            Date startDate, Date stopDate, EnumRecordState[] states) {
        this.mAdapter = adapter;
        this.offset = offset;
        this.typeFilter = typeFilter;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.states = states;
    }

    @Override
    protected void onPreExecute() {
        // The empty view shows only if nothing has been loaded yet, and the first published bean
        // hides it again.
        if (this.mNoItem != null && this.mAdapter.isEmpty()) {
            mNoItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Record> doInBackground(Void... params) {

        List<Record> records = new ArrayList<Record>();

        try {

            Profile profile = SessionApplication.getInstance().getProfile();
            Section section = SessionApplication.getInstance().getSection();

            records = RecordDAO.getInstance().findByStatesAndProcessusAndProfileOffsetLimit(
                    SessionApplication.getInstance().getProcessusId(), profile.getId(), section, offset,
                    Constants.LOAD_LIMIT, typeFilter, startDate, stopDate, getTabletRestrictionId(), states);

            if (records != null && !records.isEmpty()) {
                for (Record record : records) {
                    T recordBean = getRecordBean(record);
                    // Each bean is published on its own, which is why onProgressUpdate reads only
                    // values[0].
                    this.publishProgress(recordBean);
                }
            }

        } catch (PlatformException e) {
            // If the query fails, records stays the empty list and onPostExecute keeps the offset.
            mLogger.error("error load data", e);
            mLoadFailed = records.isEmpty();
        }

        return records;
    }

    @Override
    protected void onProgressUpdate(T... values) {
        if (this.mNoItem != null) {
            mNoItem.setVisibility(View.GONE);
        }

        this.mAdapter.add(values[0]);
    }

    @Override
    protected void onPostExecute(List<Record> records) {
        reloadAdapter(records);
    }

    /**
     * Reload adapter synch.
     */
    private synchronized void reloadAdapter(List<Record> records) {
        if (!records.isEmpty()) {
            // With offset 0 and a non-empty page, the next offset is LOAD_LIMIT. An empty page
            // without a failure sets -1, and a failed one leaves the offset as it was.
            offset += Constants.LOAD_LIMIT;
        } else if (!mLoadFailed) {
            offset = -1L;
        }

        if (handler != null) {
            Message message = new Message();
            // The receiver gets the new offset in obj and the count of records just loaded in
            // arg1.
            message.obj = offset;
            message.arg1 = records.size();
            handler.sendMessage(message);
        }
    }

    /**
     * Passed to the DAO query as the restriction id alongside the session filters.
     */
    protected abstract Long getTabletRestrictionId();

    protected abstract T getRecordBean(Record record);

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setNoItem(TextView noItem) {
        this.mNoItem = noItem;
    }
}
