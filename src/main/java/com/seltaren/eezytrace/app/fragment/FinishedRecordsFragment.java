/*
 * Shows finished records in a list that loads page by page on a background task and is filtered
 * through a filter bar into all, C or NC, each with or without a date range. The C and NC buttons
 * change mTypeFilter and call refreshListWithFilter only when the filter really changes. getStates
 * turns the current filter, plus whether the session user can validate NC, into the record states
 * handed to the load task. startAsyncTaskToLoadElements cancels a task still running, starts a new
 * one from the current offset, filter, dates and states, and its handler writes back the next
 * offset.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.activities.widget.EezyFilterBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.RecordsFinishAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.AbstractLoadRecordsOnScrollAsyncTask;
import com.seltaren.eezytrace.app.asynctask.LoadRecordsFinishedOnScrollAsyncTask;
import com.seltaren.eezytrace.app.dialog.CalendarRangeDialog;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceRecordsListFragment;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.RecordFinishedBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Record;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FinishedRecordsFragment extends EezyTraceRecordsListFragment implements RecordsFinishAdapter.OnItemClickedListener {

    /**
     * Load task most recently started; it is replaced in startAsyncTaskToLoadElements and
     * cancelled in onStop if not yet finished.
     */
    private AbstractLoadRecordsOnScrollAsyncTask<RecordFinishedBean> mAsyncTask;

    /**
     * Filter bar callbacks; this listener is registered only in initTitleHeaderBar, so each
     * handler can rely on mFilterBarlayout being bound.
     */
    private EezyFilterBarLayout.EezyFilterBarLayoutListener mListener = new EezyFilterBarLayout.EezyFilterBarLayoutListener() {

        @Override
        public void onAllButtonClicked() {
            // refresh list from scratch by filtering on C and NC
            filterHistoryAll();
        }

        @Override
        public void onOneButtonClicked() {
            // refresh list from scratch by C
            filterHistoryC();
        }

        @Override
        public void onTwoButtonClicked() {
            // refresh list from scratch by NC
            filterHistoryNC();
        }

        @Override
        public void onDateButtonClicked() {
            FragmentManager fragmentManager = getFragmentManager();
            // The dialog is built with this fragment as its argument and shown under a fixed tag.
            CalendarRangeDialog dialog = new CalendarRangeDialog(FinishedRecordsFragment.this);
            dialog.show(fragmentManager, "CalendarRangeDialog");
        }

        @Override
        public void onDateRemoveButtonClicked() {

            // Brings back the plain date button and hides the range display before the date filter
            // is cleared.
            mFilterBarlayout.setFilterDateVisibility(View.VISIBLE);
            mFilterBarlayout.setFilterDateRangeVisibility(View.GONE);

            filterHistoryRemoveDate();
        }
    };

    @Override
    protected void initTitleHeaderBar() {
        super.initTitleHeaderBar();
        // Must run after super.initTitleHeaderBar(), which the mRootView lookup follows; the two
        // strings label the C and NC buttons.
        mFilterBarlayout = (EezyFilterBarLayout) mRootView.findViewById(R.id.filterBarLayout);
        mFilterBarlayout.initEezyFilterBar(mListener, getString(R.string.filter_c), getString(R.string.filter_nc));
    }

    @Override
    protected String getTitleNameWithProcessus() throws PlatformException {
        // Builds a title such as "<process label> - <finished title>"; the session lookup may
        // throw PlatformException.
        return UIHelper.getProcessusLabel(SessionApplication.getInstance().getProcessusId()) + " - " + getString(R.string.title_finished_records);
    }

    @Override
    protected Long getTabletRestrictionId(){
        // Unlike the ongoing list, which returns the current tablet's id, this list supplies no
        // tablet restriction.
        return null;
    }

    @Override
    protected String getTitleNameWithoutProcessus() {
        return getString(R.string.title_finished_records);
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.finished_button_background);
    }

    @Override
    protected void reloadOnResume() throws PlatformException {
        // nothing to do
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_finished_records;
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


        // Creates the shared list lazily so the adapter is never given null; the raw List cast
        // lets the field be passed whatever its declared element type.
        if (mListRecords == null) {
            mListRecords = new ArrayList<>();
        }
        RecordsFinishAdapter adapter = new RecordsFinishAdapter(getActivity(), getItemLayoutId(), (List) mListRecords, getListView());
        // Routes item taps from the adapter to onItemClicked below.
        adapter.setOnItemClickedListener(this);
        return adapter;
    }

    protected int getItemLayoutId() {
        return R.layout.listitem_record;
    }

    @Override
    protected EnumRecordState[] getStates() {
        // Defining Finish records states depending on user role
        EnumRecordState[] result;
        // Stays false when there is no user or the lookup throws, so the non-validator state sets
        // are then used.
        boolean userCanValidateNC = false; // unless proof against in this case
        try {
            User user = SessionApplication.getInstance().getUserLocal();
            if (user != null) {
                userCanValidateNC = RecordHelper.isUserCanValidateNC(user.getId());
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, so getStates always returns a result.
            mLogger.error("No User in Session", new PlatformException(CodeException.SESSION_NO_USER, "No user in session", e));
        }

        // Date variants share their states with the plain filters, since the date range reaches
        // the task separately as mStartDate and mEndDate. Example: NC_DATE with a user who can
        // validate NC gives getFinishedOnFailureWithoutToValidateStates; any value outside the six
        // listed gives an empty array.
        switch (mTypeFilter) {
            case ALL:
            case ALL_DATE:
                result = userCanValidateNC ? EnumRecordState.getFinishedWithoutToValidateStates() : EnumRecordState.getFinishedStates();
                break;
            case C:
            case C_DATE:
                result = EnumRecordState.getFinishedOnSuccessStates();
                break;
            case NC:
            case NC_DATE:
                result = userCanValidateNC ? EnumRecordState.getFinishedOnFailureWithoutToValidateStates() : EnumRecordState.getFinishedOnFailureStates();
                break;
            default:
                result = new EnumRecordState[]{};
                break;
        }
        return result;
    }

    @Override
    public void onItemClicked(Record record) {
        // A record opens only if its type exists and has at least one type control.
        if (record.getTypeRecord() != null && record.getTypeRecord().getTypeControls() != null && record.getTypeRecord().getTypeControls().size() > 0) {

            // compareTo returning 0 means the format is CHECKLIST; every other format opens the
            // standard record view.
            if (record.getTypeRecord().getFormat().compareTo(EnumTypeRecordFormat.CHECKLIST) == 0) {
                IntentHelper.getCheckListRecordIntentInExternView(getActivity());
            }
            else {
                IntentHelper.getRecordIntentInExternView(getActivity());
            }

        } else {
            // Besides the toast, a PlatformException with code UI_NOT_NULL is thrown and caught at
            // once so the log entry carries that code and a stack trace.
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

        // A previous task that is not yet cancelled is asked to stop, so only the newest task
        // stays referenced.
        if (mAsyncTask != null && mAsyncTask.isCancelled() == false) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        // The task captures the offset, filter, dates and states as they are now, so a later
        // filter change needs a new task.
        mAsyncTask = new LoadRecordsFinishedOnScrollAsyncTask(mAdapter, mOffset, mTypeFilter, mStartDate, mEndDate, getStates());
        // The no-item text shows a loading message and is handed to the task to update.
        mNoItemText.setText(R.string.loading_message);
        mAsyncTask.setNoItem(mNoItemText);
        // The handler holds the fragment only weakly, so a pending message does not keep it alive.
        mAsyncTask.setHandler(new OnGoingRecordsHandler(this));
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of on AsyncTask's serial
        // default executor.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only an unfinished task is cancelled when the fragment stops.
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * Switches to C while keeping the date dimension: ALL or NC becomes C, ALL_DATE or NC_DATE
     * becomes C_DATE; when the filter is already C or C_DATE nothing is refreshed.
     */
    private void filterHistoryC() {
        try {
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case ALL:
                case NC:
                    mTypeFilter = EnumTypeFilter.C;
                    typeFilterHasChanged = true;
                    break;
                case ALL_DATE:
                case NC_DATE:
                    mTypeFilter = EnumTypeFilter.C_DATE;
                    typeFilterHasChanged = true;
                    break;
                default:
                    break;
            }

            if (typeFilterHasChanged) {

                // The filter bar is disabled before the refresh starts.
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException exc) {
            mLogger.error("Error during refresh list with filter from FinishedRecordsActivity", exc);
        }
    }

    /**
     * Mirror of filterHistoryC: ALL or C becomes NC, ALL_DATE or C_DATE becomes NC_DATE, and an
     * unchanged filter triggers no refresh.
     */
    private void filterHistoryNC() {
        try {
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case ALL:
                case C:
                    mTypeFilter = EnumTypeFilter.NC;
                    typeFilterHasChanged = true;
                    break;
                case ALL_DATE:
                case C_DATE:
                    mTypeFilter = EnumTypeFilter.NC_DATE;
                    typeFilterHasChanged = true;
                    break;
                default:
                    break;
            }

            if (typeFilterHasChanged) {

                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException exc) {
            mLogger.error("Error during refresh list with filter from FinishedRecordsActivity", exc);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pops the back stack on every result, whatever the request and result codes.
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Receives the load task's message: obj may carry the next offset as a Long and arg1 a size
     * that is read but not used.
     */
    protected static class OnGoingRecordsHandler extends Handler {
        protected final WeakReference<FinishedRecordsFragment> mActivity;

        public OnGoingRecordsHandler(FinishedRecordsFragment activity) {
            mActivity = new WeakReference<FinishedRecordsFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            FinishedRecordsFragment activity = mActivity.get();
            // If the fragment has been collected, the message is dropped.
            if (activity == null) {
                return;
            }

            Long tmpOffset = (Long) msg.obj;

            // The offset is updated only when one is sent, but loading is always marked as done.
            if (tmpOffset != null) {
                activity.setOffset(tmpOffset);
            }

            int size = msg.arg1;

            activity.setLoadElements(true);
        }
    }
}
