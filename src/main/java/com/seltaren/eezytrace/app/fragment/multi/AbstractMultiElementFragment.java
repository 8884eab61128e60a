/*
 * Serves as the base for list screens where each element of a type record gets its own record.
 * createListAdapter reads the type record id from the fragment arguments, loads its first
 * PRE_RECORD and CONTROL type controls, and takes the element list and element→record map from the
 * SessionApplication cache, or loads a first page and caches it. It then binds everything to a
 * MultiElementsAdapter. Further pages come from MultiElementScrollAsyncTask, whose result returns
 * through a Handler that moves the offset and refreshes the list. Records are created lazily by
 * getRecord, saved on a serial executor and deleted by deleteRecord, and each change to the map is
 * reported through mListener.onReturnMap. Subclasses supply the item layout and the view holder
 * listener.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.holder.IViewHolderListener;
import com.seltaren.eezytrace.app.adapter.multi.MultiElementsAdapter;
import com.seltaren.eezytrace.app.asynctask.MultiElementScrollAsyncTask;
import com.seltaren.eezytrace.app.asynctask.SaveMultiElementControlAsyncTask;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbstractMultiElementFragment extends EezyTraceMultiListFragment {

    private static final Logger mLogger = Logger.getLogger(AbstractMultiElementFragment.class);


    /**
     * Map with the elements and their corresponding records.
     */
    protected LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;

    /**
     * Current type record
     */
    protected TypeRecord mTypeRecord;

    /**
     * Pre-record type control associated to the typeRecord
     */
    protected TypeControl mTypeControlPreRecord;

    /**
     * Control type control associated to the typeRecord
     */
    protected TypeControl mTypeControl;

    /**
     * Elements list.
     */
    protected List<AbstractAuditedDataComponentEntity> mElements;

    /**
     * Filter.
     */
    protected Filter mFilter;

    /**
     * Total elements.
     */
    private long mCountTotalElements = 0;

    /*
     * (non-Javadoc)
     *
     * @see com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiFragment#getLayoutResourceId()
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_multi_element;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiListFragment#getAnimationRefreshListId()
     */
    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiListFragment#initOnCreateView()
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
        // Overwrites mFilter only when the session holds a filter, otherwise the previous value
        // stays.
        if (SessionApplication.getInstance().getFilter() != null) {
            mFilter = SessionApplication.getInstance().getFilter();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiListFragment#initOnActivityCreated()
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

    }


    @Override
    protected MultiElementsAdapter createListAdapter() throws PlatformException {

        List<Profile> listProfiles = null;

        // One condition serves both the first page query and the total count.
        // getTypeRecordArguments then runs before both, because they need mTypeControlPreRecord.
        QueryCondition queryCondition = new QueryCondition();
        List<Filter> listFilters = null;
        if (mFilter != null) {
            listFilters = new ArrayList<>();
            listFilters.add(mFilter);
        }
        queryCondition.setFilters(listFilters);
        queryCondition.setOffset(mOffset);
        queryCondition.setLimit(Constants.LIMIT);
        queryCondition.setSortByEditedDate(false);

        // Init
        getTypeRecordArguments();

        // The elements list.
        if (SessionApplication.getInstance().getCurrentElementList() != null && !SessionApplication.getInstance().getCurrentElementList().isEmpty()) {
            // A cached non-empty list is reused as is, without the offset, so returning to the
            // screen shows every element already scrolled in.
            mElements = SessionApplication.getInstance().getCurrentElementList();
        } else {
            mElements = new ArrayList<>();
            List<AbstractAuditedDataComponentEntity> tmpElements =
                    TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControlPreRecord, null, queryCondition);
            // Only a non-empty result is cached. An empty result leaves the session list unset, so
            // the next call queries again.
            if (tmpElements != null && !tmpElements.isEmpty()) {
                mElements.addAll(tmpElements);
                SessionApplication.getInstance().setCurrentElementList(mElements);
            }
        }


        if (SessionApplication.getInstance().getElementRecordMap() != null && !SessionApplication.getInstance().getElementRecordMap().isEmpty()) {
            mElementRecordMap = SessionApplication.getInstance().getElementRecordMap();
        } else {
            if (mElementRecordMap == null) {
                mElementRecordMap = new LinkedHashMap<>();
            }
            // Both branches add each element that is not yet a key, with a null record, and leave
            // existing records untouched. For example, a map {A→r1} with elements [A, B] becomes
            // {A→r1, B→null}.
            for (AbstractAuditedDataComponentEntity element : mElements) {
                if (!mElementRecordMap.isEmpty()) {
                    if (!mElementRecordMap.containsKey(element)) {
                        mElementRecordMap.put(element, null);
                    }
                } else {
                    mElementRecordMap.put(element, null);
                }
            }
        }

        mCountTotalElements = TypeControlHelper.getCountListElements(mTypeControlPreRecord, null, queryCondition);

        // Without a session profile, the adapter receives null instead of a one-item profile list.
        if (SessionApplication.getInstance().getProfile() != null) {
            listProfiles = Collections.singletonList(SessionApplication.getInstance().getProfile());
        }

        // Binds elements to the adapter
        MultiElementsAdapter multiElementsAdapter = new MultiElementsAdapter(getActivity(), getLayoutResourceItem(), mElements, mTypeControl.getFormat(), mElementRecordMap, mTypeRecord, listProfiles);

        multiElementsAdapter.setListener(getListener());

        return multiElementsAdapter;
    }

    /**
     * getLong returns 0 when the key is missing, so a missing or non-positive id loads nothing and
     * keeps earlier field values. Each phase keeps only the first control returned by
     * findByTypeRecord.
     */
    private void getTypeRecordArguments() throws PlatformException {

        // Arguments of the fragment.
        Bundle arguments = getArguments();

        long fragmentTypeRecordID = 0;

        if (arguments != null) {

            try {

                fragmentTypeRecordID = arguments.getLong("FragmentTypeRecordID");

                if (fragmentTypeRecordID > 0) {
                    mTypeRecord = TypeRecordDAO.getInstance().findById(fragmentTypeRecordID);

                    if (mTypeRecord == null) {
                        // This is caught by the PlatformException handler below, logged and
                        // passed on to the caller.
                        throw new PlatformException(CodeException.UI_NOT_NULL, "TypeRecord with id '" + fragmentTypeRecordID + "' not found");
                    } else {
                        // Pre-record
                        mTypeControlPreRecord = (TypeControl) TypeControlDAO.getInstance().findByTypeRecord(mTypeRecord, EnumPhaseTypeControl.PRE_RECORD).get(0);

                        // Control
                        mTypeControl = (TypeControl) TypeControlDAO.getInstance().findByTypeRecord(mTypeRecord, EnumPhaseTypeControl.CONTROL).get(0);

                    }
                }
            } catch (DatabaseException e) {
                // A throw inside a catch clause is not caught by the sibling PlatformException
                // clause, so a database failure is converted and passed on without being logged
                // here.
                throw new PlatformException(CodeException.UI_NOT_NULL, "TypeRecord with id '" + fragmentTypeRecordID + "' not found");
            } catch (PlatformException e) {
                mLogger.error("error while getting typerecord", e);
                throw e;
            }
        }
    }

    protected abstract int getLayoutResourceItem();

    protected abstract IViewHolderListener getListener();


    /**
     * Redraws the list and hands the current map to mListener so the owner stays in step.
     */
    protected void updateListElements() {
        mAdapter.notifyDataSetChanged();
        mListener.onReturnMap(mElementRecordMap);
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // A page is requested only after the first one, and only while elements remain. For
        // example, with 45 matches and mOffset 20 a task starts, while at mOffset 45 nothing
        // happens.
        if (mOffset > 0) {
            if (mCountTotalElements > mOffset) {
                // mLoadElements is cleared before the task starts, and the refresh spinner is
                // shown while it runs.
                mLoadElements = false;
                startElementAsyncTask();
                mSwipyRefreshLayout.setRefreshing(true);
            }
        }
    }

    protected void startElementAsyncTask() {
        // The task receives the same list, map and adapter the screen shows, so it appends into
        // them directly.
        MultiElementScrollAsyncTask multiElementScrollAsyncTask = new MultiElementScrollAsyncTask(mTypeControlPreRecord, mElements, mElementRecordMap, mOffset, (MultiElementsAdapter) mAdapter, mFilter);
        // The handler holds the fragment only weakly, so a pending task does not keep a destroyed
        // fragment alive.
        multiElementScrollAsyncTask.setHandler(new MultiElementFragmentHandler(this));
        multiElementScrollAsyncTask.execute();
    }

    /**
     * Refresh data.
     */
    public void refreshData(AbstractAuditedDataComponentEntity element, RecordViewBean record) {
        // The map is written back to the session so that a later createListAdapter reuses this
        // record.
        mElementRecordMap.put(element, record);
        SessionApplication.getInstance().setCurrentElementsRecords(mElementRecordMap);
        mListener.onReturnMap(mElementRecordMap);
    }

    private static class MultiElementFragmentHandler extends Handler {

        private final WeakReference<AbstractMultiElementFragment> mFragment;

        public MultiElementFragmentHandler(AbstractMultiElementFragment multiElementTemperatureFragment) {
            mFragment = new WeakReference<>(multiElementTemperatureFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AbstractMultiElementFragment multiElementTemperatureFragment = mFragment.get();
            if (multiElementTemperatureFragment == null) {
                // A message arriving after the fragment has been collected is dropped.
                return;
            }
            // obj carries the next offset. When it is null the offset stays the same, but the list
            // is still refreshed.
            Long tmpOffset = (Long) msg.obj;
            int result = msg.arg1;
            // arg1 is the loaded count. Fewer than LOAD_LIMIT marks the last page of this fragment.
            multiElementTemperatureFragment.noMoreScroll = result < Constants.LOAD_LIMIT;

            if (tmpOffset != null) {
                multiElementTemperatureFragment.setOffset(tmpOffset);
            }
            multiElementTemperatureFragment.refreshElements(true);
        }
    }

    /**
     * Returns the record of an element, creating and saving one if none exists yet
     */
    protected RecordViewBean getRecord(AbstractAuditedDataComponentEntity element) {
        // The record is built from the session's type record and saved right away. If that fails,
        // the error is logged, null is returned and the map is unchanged, so the next call tries
        // again.
        RecordViewBean recordViewBean = mElementRecordMap.get(element);

        if (recordViewBean == null) {
            try {
                recordViewBean = RecordHelper.initRecord(SessionApplication.getInstance().getTypeRecord(), element, null);
                recordViewBean = RecordHelper.addControlsAndSaveRecord(recordViewBean, true);
                mElementRecordMap.put(element, recordViewBean);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "error during create record", e);
            }
        }
        return recordViewBean;
    }

    /**
     * Updates response on database
     */
    protected void updateResponse(final RecordViewBean recordViewBean, final AbstractAuditedDataComponentEntity element, final List<ResponseBean> responseBeans) {

        SaveMultiElementControlAsyncTask saveMultiElementControlAsyncTask = new SaveMultiElementControlAsyncTask(AbstractMultiElementFragment.this, SessionApplication.getInstance().getUserLocal(), recordViewBean, element);
        // The serial executor runs saves one after another in call order, so responses for the
        // same record are not written concurrently.
        saveMultiElementControlAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, responseBeans);
    }

    protected void deleteRecord(AbstractAuditedDataComponentEntity element) {
        // Nothing happens when the element has no record. On success the key is removed, not set
        // to null, and createListAdapter adds it back with null on the next rebuild. On failure
        // the map is left as it was.
        try {
            RecordViewBean recordViewBean = mElementRecordMap.get(element);
            if (recordViewBean != null) {
                RecordDAO.getInstance().delete(recordViewBean.create());
                mElementRecordMap.remove(element);
                mListener.onReturnMap(mElementRecordMap);
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during delete record", e);
        }
    }

}
