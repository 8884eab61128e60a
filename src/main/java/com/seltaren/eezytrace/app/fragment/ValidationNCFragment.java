/*
 * Lists records with non-conformities awaiting validation and lets the user validate the ticked
 * ones from the footer. Rows are paged in by LoadRecordsNCOnScrollAsyncTask. mTypeFilter picks
 * both the record states returned by getStates and the query given to each task. The filter bar
 * switches between all, major and minor, each with an optional date range, and reloads through
 * refreshListWithFilter. The validate button changes the state of each ticked record and removes
 * it from mListRecords, the adapter and the adapter's validated set. mListRecords is the same list
 * handed to ValidationNCAdapter in createListAdapter.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.activities.widget.EezyFilterBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.ValidationNCAdapter;
import com.seltaren.eezytrace.app.asynctask.AbstractLoadRecordsOnScrollAsyncTask;
import com.seltaren.eezytrace.app.asynctask.LoadRecordsNCOnScrollAsyncTask;
import com.seltaren.eezytrace.app.dialog.CalendarRangeDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.AbstractRecordBean;
import com.seltaren.eezytrace.beans.RecordNCBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment to validate list of NC to process.
 *
 */
public class ValidationNCFragment extends OnGoingRecordsFragment {

    /**
     * Replaced by a new task on every call to startAsyncTaskToLoadElements.
     */
    private AbstractLoadRecordsOnScrollAsyncTask<RecordNCBean> mAsyncTask;

    /**
     * The listener of the validation button when valid NC to process.
     */
    private View.OnClickListener mValidationNCListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The records the user ticked in the adapter.
            List<AbstractRecordBean> vRecords = ((ValidationNCAdapter) getListAdapter()).getRecordsValidated();
            if (vRecords != null && vRecords.size() > 0) {
                // Loops over a copy, so removals made through removeRecordsValidated during the
                // loop cannot disturb the iteration.
                List<AbstractRecordBean> recordsTemp = Lists.newArrayList(vRecords);
                for (AbstractRecordBean rec : recordsTemp) {
                    try {
                        // The stored record is reloaded by its tablet id and flagged as updated
                        // before its state is changed.
                        Record record = RecordDAO.getInstance().findById(rec.getIdOnTablet());
                        record.setUpdated(true);
                        RecordHelper.changeStateRecord(record, null, null);
                        // Removal from the list, the adapter and the ticked set happens only after
                        // the state change succeeds. On PlatformException the record stays listed
                        // and ticked, and the loop continues with the next one.
                        mListRecords.remove(rec);
                        mAdapter.remove(rec);
                        ((ValidationNCAdapter) getListAdapter()).removeRecordsValidated(rec);
                    } catch (PlatformException e) {
                        mLogger.error("can not store the record", e);
                    }
                }
                ((ValidationNCAdapter) getListAdapter()).setSelectedPosition(-1);
            } else {
                // With nothing ticked, no record is touched and only a toast is shown.
                Toast.makeText(getActivity(), getString(R.string.no_validation_nc_selected), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The listener of the filter bar that perform given action.
     */
    private EezyFilterBarLayout.EezyFilterBarLayoutListener mListener = new EezyFilterBarLayout.EezyFilterBarLayoutListener() {
        @Override
        public void onAllButtonClicked() {
            // Button one filters on major non-conformities and button two on minor ones, matching
            // the labels passed in initTitleHeaderBar.
            filterHistoryAll();
        }

        @Override
        public void onOneButtonClicked() {
            filterHistoryNCMajor();
        }

        @Override
        public void onTwoButtonClicked() {
            filterHistoryNCMinor();
        }

        @Override
        public void onDateButtonClicked() {
            FragmentManager fragmentManager = getFragmentManager();
            // The date range is chosen in a dialog that is given this fragment.
            CalendarRangeDialog dialog = new CalendarRangeDialog(ValidationNCFragment.this);
            dialog.show(fragmentManager, "CalendarRangeDialog");
        }

        @Override
        public void onDateRemoveButtonClicked() {
            // Removing the date range brings back the plain date button before the list is
            // reloaded without dates.
            mFilterBarlayout.setFilterDateVisibility(View.VISIBLE);
            mFilterBarlayout.setFilterDateRangeVisibility(View.GONE);
            filterHistoryRemoveDate();
        }
    };

    @Override
    protected void initTitleHeaderBar() {
        super.initTitleHeaderBar();
        mFilterBarlayout = (EezyFilterBarLayout) mRootView.findViewById(R.id.filterBarLayout);
        // The filter bar is looked up after the parent header is built; its two custom buttons are
        // labelled major and minor.
        mFilterBarlayout.initEezyFilterBar(mListener, getString(R.string.filter_nc_major), getString(R.string.filter_nc_minor));
    }

    @Override
    protected String getTitleNameWithProcessus() throws PlatformException {
        // For example, processus label "P" gives the title "P - " followed by the validation
        // manager label.
        return UIHelper.getProcessusLabel(SessionApplication.getInstance().getProcessusId()) + " - " + getString(R.string.manager_validation);
    }

    @Override
    protected String getTitleNameWithoutProcessus() {
        return getString(R.string.manager_validation);
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.eezyOrange);
    }

    public static ValidationNCFragment newInstance() {
        return new ValidationNCFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_validation_nc;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_validation_nc;
    }

    @Override
    protected String getTitleFragment() {
        return null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    @Override
    public void initFooterBar() throws PlatformException {
        // The back button pops the back stack; the next button becomes the validate button, with
        // its arrow icon hidden.
        mFooterBar = new FooterBar(getActivity(),mRootView);
        mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));
        mFooterBar.getGoNextButtonTitle().setText(getString(R.string.dialog_button_validate));
        mFooterBar.getGoNextButtonIcon().setVisibility(View.GONE);

        mFooterBar.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentManager().popBackStackImmediate();
            }
        });
        mFooterBar.getGoNextButton().setOnClickListener(mValidationNCListener);
    }

    @Override
    protected ValidationNCAdapter createListAdapter() throws PlatformException {
        // Created lazily so the fragment and the adapter share one list instance. The raw cast
        // lets that list be passed as the adapter's element type.
        if (mListRecords == null) {
            mListRecords = new ArrayList<>();
        }
        return new ValidationNCAdapter(getActivity(), getItemLayoutId(), (List) mListRecords, getListView());
    }

    @Override
    protected void reloadOnResume() throws PlatformException {

        // Get current NC and refresh the displayed information about NC to process.
        int selectedPosition = ((ValidationNCAdapter) getListAdapter()).getSelectedPosition();
        // A position of -1 means no selection; validation resets to it. Only the selected row is
        // refreshed, by re-reading its NC interne treatment state from the database.
        if (selectedPosition >= 0) {
            RecordNCBean recordBean = ((ValidationNCAdapter) getListAdapter()).getItem(selectedPosition);
            if (recordBean != null) {
                Record record = RecordDAO.getInstance().findById(recordBean.getIdOnTablet());
                // The NC interne is reloaded by its own tablet id, taken from the reloaded record.
                NCInterne ncInterne = NCInterneDAO.getInstance().findById(record.getNcInterne().getIdOnTablet());
                recordBean.setNcInterneState(ncInterne.getTreatmentState());
                ((ValidationNCAdapter) getListAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClicked(Record record) {
        // Only records whose type defines at least one type control lead to the validation intent
        // helper.
        if (record.getTypeRecord().getTypeControls() != null && record.getTypeRecord().getTypeControls().size() > 0) {
            IntentHelper.getToValidateRecordIntent(getActivity());
        }
    }

    @Override
    public EnumRecordState[] getStates() {
        EnumRecordState[] states;
        // Each date variant uses the same states as its plain filter; the date range is passed to
        // the task as mStartDate and mEndDate. An unknown filter yields an empty state array.
        switch (mTypeFilter) {
            case ALL:
            case ALL_DATE:
                states = EnumRecordState.getFailureToValidateStates();
                break;
            case NC_MAJOR:
            case NC_MAJOR_DATE:
                states = EnumRecordState.getFailureMajorToValidateStates();
                break;
            case NC_MINOR:
            case NC_MINOR_DATE:
                states = EnumRecordState.getFailureMinorToValidateStates();
                break;
            default:
                states = new EnumRecordState[0];
        }
        return states;
    }

    @Override
    protected void startAsyncTaskToLoadElements() throws IllegalStateException {
        // Each task gets the current offset, filter, dates and states. The no-item text shows the
        // loading message until the task updates it.
        mAsyncTask = new LoadRecordsNCOnScrollAsyncTask(mAdapter, mOffset, mTypeFilter, mStartDate, mEndDate, getStates());
        mNoItemText.setText(R.string.loading_message);
        mAsyncTask.setNoItem(mNoItemText);
        mAsyncTask.setHandler(new OnGoingRecordsHandler(this));
        mAsyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The back stack is popped first, then the result is forwarded with its data dropped.
        getFragmentManager().popBackStackImmediate();
        super.onActivityResult(requestCode, resultCode, null);
    }

    /**
     * Load all records with major NC.
     */
    private void filterHistoryNCMajor() {
        try {
            // Only all or minor filters switch to major, and a date filter keeps its date variant.
            // When major is already active, nothing changes and no reload happens.
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case ALL:
                case NC_MINOR:
                    mTypeFilter = EnumTypeFilter.NC_MAJOR;
                    typeFilterHasChanged = true;
                    break;
                case ALL_DATE:
                case NC_MINOR_DATE:
                    mTypeFilter = EnumTypeFilter.NC_MAJOR_DATE;
                    typeFilterHasChanged = true;
                    break;
                default:
                    break;
            }
            if (typeFilterHasChanged) {
                // The filter bar is disabled before the reload starts through
                // refreshListWithFilter.
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException e) {
            mLogger.error("Error during refresh list with filter", e);
        }
    }

    /**
     * Load all records with minor NC.
     */
    private void filterHistoryNCMinor() {
        try {
            // Mirror of filterHistoryNCMajor. All or major filters switch to minor, keeping the
            // date variant. When minor is already active, nothing is reloaded.
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case ALL:
                case NC_MAJOR:
                    mTypeFilter = EnumTypeFilter.NC_MINOR;
                    typeFilterHasChanged = true;
                    break;
                case ALL_DATE:
                case NC_MAJOR_DATE:
                    mTypeFilter = EnumTypeFilter.NC_MINOR_DATE;
                    typeFilterHasChanged = true;
                    break;
                default:
                    break;
            }
            if (typeFilterHasChanged) {
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException e) {
            mLogger.error("Error during refresh list with filter", e);
        }
    }
}
