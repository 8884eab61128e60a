/*
 * Shows the records still ongoing, restricted to the current tablet and loaded on a background
 * task with a fixed set of ongoing states. On pause, the adapter's count timers are stopped. On
 * resume, the selected item is re-read from the database and removed if it is no longer ongoing.
 * After another activity returns, the list is refreshed and reloaded after a half-second delay.
 */
package com.seltaren.eezytrace.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.RecordsOnGoingAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.AbstractLoadRecordsOnScrollAsyncTask;
import com.seltaren.eezytrace.app.asynctask.LoadRecordsOnGoingOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceRecordsListFragment;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.RecordOnGoingBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnGoingRecordsFragment extends EezyTraceRecordsListFragment implements RecordsOnGoingAdapter.OnItemClickedListener {

    /**
     * Last started load task; each start replaces it, and onStop cancels only the one held here.
     */
    AbstractLoadRecordsOnScrollAsyncTask<RecordOnGoingBean> asyncTask;

    @Override
    protected void initTitleHeaderBar() {
        super.initTitleHeaderBar();
    }

    @Override
    protected String getTitleNameWithProcessus() throws PlatformException {
        return UIHelper.getProcessusLabel(SessionApplication.getInstance().getProcessusId()) + " - " + getString(R.string.value_on_going);
    }

    @Override
    protected String getTitleNameWithoutProcessus() {
        return getString(R.string.title_on_going_records);
    }

    @Override
    protected Long getTabletRestrictionId(){
        // Limits the list to the current tablet's id; currentTablet must be set before this is
        // called.
        return currentTablet.getId();
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.eezyRed);
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop all running count timers of the list items
        if(getListAdapter() instanceof RecordsOnGoingAdapter){
            RecordsOnGoingAdapter  ongoingAdapter = ((RecordsOnGoingAdapter)getListAdapter()) ;
            ongoingAdapter.killAllCountTimer();
        }
    }

    @Override
    protected void reloadOnResume() throws PlatformException {
        // A negative selected position means nothing is selected. Example: position 2 reads item
        // 2, loads its record by getIdOnTablet, and removes that item when the record is no longer
        // ongoing.
        if(getListAdapter() != null) {
            int selectedPosition = ((RecordsOnGoingAdapter) getListAdapter()).getSelectedPosition();
            if(selectedPosition >= 0) {

                RecordOnGoingBean recordBean = ((RecordsOnGoingAdapter) getListAdapter()).getItem(selectedPosition);

                if (recordBean != null) {

                    Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
                    if(!record.isOnGoing()){ // if no more onGoing remove from list
                        ((RecordsOnGoingAdapter) getListAdapter()).removeViewItem(recordBean);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_on_going_records;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected String getTitleFragment() {
        return null;
    }

    @Override
    protected String getSubtitleFragment() {
        return null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    @Override
    protected EezyTraceAdapter createListAdapter() throws PlatformException {
        if (mListRecords == null) {
            mListRecords = new ArrayList<>();
        }


        // Kept in the adapter field as well as returned to the base class.
        adapter = new RecordsOnGoingAdapter(getActivity(), getItemLayoutId(), (List) mListRecords, getListView());
        adapter.setOnItemClickedListener(this);
        return adapter;
    }


    /**
     * Most recent adapter built by createListAdapter; the lifecycle methods above read the list
     * adapter through getListAdapter instead.
     */
    RecordsOnGoingAdapter adapter;

    protected int getItemLayoutId() {
        return R.layout.listitem_record_swipe;
    }

    @Override
    public EnumRecordState[] getStates() {
        // The states ignore mTypeFilter and are the same for every call.
        return EnumRecordState.getOnGoingStates();
    }

    @Override
    public void onItemClicked(Record record) {
        if (record.getTypeRecord() != null && record.getTypeRecord().getTypeControls() != null && record.getTypeRecord().getTypeControls().size() > 0) {

            if (record.getTypeRecord().getFormat().compareTo(EnumTypeRecordFormat.CHECKLIST) == 0) {
                IntentHelper.getCheckListRecordIntentInExternView(getActivity());
            }
            else {
                IntentHelper.getRecordIntentInExternView(getActivity());
            }


        } else {
            Toast.makeText(getActivity(), getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
            try {
                throw new PlatformException(CodeException.UI_NOT_NULL, getString(R.string.error_login_tab_record));
            } catch (PlatformException e) {
                mLogger.error("null type record", e);
            }
        }
    }

    @Override
    protected void startAsyncTaskToLoadElements() throws IllegalStateException {

        // A new task is started on every call; the one held before is not cancelled here.
        asyncTask = new LoadRecordsOnGoingOnScrollAsyncTask(mAdapter, mOffset, mTypeFilter, mStartDate, mEndDate, getStates());
        mNoItemText.setText(R.string.loading_message);
        asyncTask.setNoItem(mNoItemText);
        asyncTask.setHandler(new OnGoingRecordsHandler(this));
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Same contract as in the finished list: an optional Long offset in obj, an unused arg1, and
     * loading always marked as done.
     */
    protected static class OnGoingRecordsHandler extends Handler {
        protected final WeakReference<OnGoingRecordsFragment> mActivity;

        public OnGoingRecordsHandler(OnGoingRecordsFragment activity) {
            mActivity = new WeakReference<OnGoingRecordsFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            OnGoingRecordsFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }

            Long tmpOffset = (Long) msg.obj;

            if (tmpOffset != null) {
                activity.setOffset(tmpOffset);
            }

            int size = msg.arg1;

            activity.setLoadElements(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The back stack is popped only when both codes are 0, but the delayed refresh below runs
        // for every result.
        if (requestCode == 0 && resultCode == 0) {
            getFragmentManager().popBackStackImmediate();
        }

        // The Handler posts to the calling thread's looper; after 500 ms it refreshes and reloads
        // the list, and a PlatformException is logged rather than thrown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    refreshList();
                    loadElements();
                } catch (PlatformException exc) {
                    mLogger.error(getActivity(), "Error while refreshing adapter of onGoing records");
                }
            }
        }, 500);
    }
}
