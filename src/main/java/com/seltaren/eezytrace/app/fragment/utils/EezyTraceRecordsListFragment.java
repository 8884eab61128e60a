/*
 * Shows a paged list of records from RecordDAO, narrowed by session processus, profile, type
 * filter, date range, tablet restriction and record states, with subclasses supplying the states,
 * restriction, titles and colour. initOnActivityCreated creates an empty record list and calls
 * initUi, which reads the profile and tablet from the session and sets up the empty-list text and
 * title bar. The three filter methods move mTypeFilter between a plain value and its _DATE twin
 * and then call refreshListWithFilter. That method resets the offset and total count, clears the
 * adapter, shows the refresh spinner for one second and loads elements again. Subclasses must
 * assign mFilterBarlayout before any filter method runs, since all three dereference it.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.activities.widget.EezyFilterBarLayout;
import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.AbstractRecordBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Tablet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class to display list records
 */
public abstract class EezyTraceRecordsListFragment extends EezyTraceListFragment {

    /**
     * Records backing the list; replaced by a new empty list each time initOnActivityCreated runs.
     */
    protected List<? extends AbstractRecordBean> mListRecords;
    protected TextView mNoItemText;
    protected EezyFilterBarLayout mFilterBarlayout;
    protected EezyTitleBarLayout mTitleBarLayout;
    /**
     * Session profile id read in initUi; both count queries pass it, so initUi must run before
     * them.
     */
    private Long mProfileId;
    /**
     * Plain values (ALL, C, NC, NC_MAJOR, NC_MINOR) mean no date filter, and each _DATE twin means
     * the same type with mStartDate and mEndDate applied; the filter methods only ever swap within
     * these pairs or collapse to ALL or ALL_DATE.
     */
    protected EnumTypeFilter mTypeFilter = EnumTypeFilter.ALL;
    /**
     * Null while no date filter is set; filterHistoryByDate sets both bounds and
     * filterHistoryRemoveDate nulls them.
     */
    protected Date mStartDate = null;
    protected Date mEndDate = null;
    protected Tablet currentTablet;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Starts paging from the first element for a newly created fragment.
        mOffset = 0L;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // NOT USED
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        mListRecords = new ArrayList<>();
        initUi();
    }

    /**
     * Init UI of fragment
     */
    public void initUi() throws PlatformException {
        mNoItemText = (TextView) mRootView.findViewById(R.id.noItemText);
        // Fails if the session has no profile, since getId is called on it directly.
        mProfileId = SessionApplication.getInstance().getProfile().getId();
        currentTablet = SessionApplication.getInstance().getTablet();
        // Uses the inherited mCountTotalElements, so the empty-list text reflects whatever total
        // the base class holds at this point.
        changeVisibilityNoItem();
        initTitleHeaderBar();
    }

    @Override
    protected Long getCountTotalElements() throws PlatformException {
        // Runs the same count as refreshList, with identical filter, date, tablet and state
        // arguments, but takes the processus id straight from the session.
        return RecordDAO.getInstance().countByStatesAndProcessusAndProfile(SessionApplication.getInstance().getProcessusId(), mProfileId, mTypeFilter, mStartDate, mEndDate,
                getTabletRestrictionId(), getStates());
    }

    @Override
    protected void initControlsNavigation() {
        // NOT USED
    }

    @Override
    protected void setSelectedItem() {
    }

    @Override
    public void setLoadElements(boolean pLoadElements) {
        super.setLoadElements(pLoadElements);
        // Once the base class has updated its loading flag, the empty text is re-evaluated and the
        // adapter redrawn so both match the current total.
        changeVisibilityNoItem();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh list of record elements in view
     */
    protected void refreshList() throws PlatformException {
        // -1 clears any highlighted row before the contents change.
        mAdapter.setSelectedPosition(-1);
        // New results must be fetched from the first page, because the filter or date range may
        // have changed.
        mOffset = 0L;
        // Stays null when no processus is selected, and the DAO receives null for it.
        Long mProcessusId = null;
        if (SessionApplication.getInstance().getProcessus() != null) {
            mProcessusId = SessionApplication.getInstance().getProcessus().getId();
        }
        // The total is recomputed before the adapter is cleared, so the following loadElements
        // pages against the new count.
        mCountTotalElements = RecordDAO.getInstance().countByStatesAndProcessusAndProfile(mProcessusId, mProfileId, mTypeFilter, mStartDate, mEndDate,
                getTabletRestrictionId(), getStates());
        if (getListAdapter() != null) {
            mAdapter.clear();
        }
    }

    /**
     * Refresh list of record elements in view with filter
     */
    protected void refreshListWithFilter(final EezyFilterBarLayout filterBarlayout) throws PlatformException {
        // refreshList must come first so that offset, total and adapter are reset before
        // loadElements fetches.
        refreshList();
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The spinner shows for a fixed 1000 ms and is not tied to loading; the delayed task
            // also re-enables the filter bar, which each caller disables just before this call.
            mSwipyRefreshLayout.setRefreshing(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may finish during the one-second delay.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipyRefreshLayout.setRefreshing(false);
                                filterBarlayout.setFilterEnable(true);
                            }
                        });
                    }
                }
            }, 1000);
        }
        // Runs even when the activity check above fails; only the spinner and filter re-enable are
        // skipped.
        loadElements();
    }

    /**
     * Manage no items display
     */
    private void changeVisibilityNoItem() {
        // For example, a total of 0 shows the no-record message, and a total of 3 hides it with
        // GONE so it takes no space.
        if (mCountTotalElements == 0) {
            mNoItemText.setVisibility(View.VISIBLE);
            mNoItemText.setText(R.string.no_record_text);
        } else {
            mNoItemText.setVisibility(View.GONE);
        }
    }

    /**
     * Get Processus name for title
     *
     * @return Processus name
     */
    protected abstract String getTitleNameWithProcessus() throws PlatformException;

    /**
     * Get Processus name for title without processus
     *
     * @return Processus name
     */
    protected abstract String getTitleNameWithoutProcessus();

    /**
     * Get EnumRecordState list for specific record type
     *
     * @return record states
     */
    protected abstract EnumRecordState[] getStates();

    /**
     * Get tablet restriction identifier for specific record type
     *
     * @return tablet restriction identifier, null if no restriction
     */
    protected abstract Long getTabletRestrictionId();

    /**
     * Get title bar background color of activity
     *
     * @return int id resource color for title bar background
     */
    protected abstract int getTitleBarBackgroundColor();

    /**
     * Initialise title / filters header
     */
    protected void initTitleHeaderBar() {
        // A PlatformException from the icon lookup or getTitleNameWithProcessus is only logged,
        // leaving the title bar partly set up.
        try {
            mTitleBarLayout = (EezyTitleBarLayout) mRootView.findViewById(R.id.titleShadowLayout);
            if(SessionApplication.getInstance().getProcessus() != null) {
                // The icon is shown only when a drawable exists; otherwise its visibility is left
                // unchanged.
                Drawable iconDrawable = UIHelper.getProcessusIcon(SessionApplication.getInstance().getProcessusId());
                if (iconDrawable != null) {
                    mTitleBarLayout.setIconTitleDrawable(iconDrawable);
                    mTitleBarLayout.setIconTitleVisibility(View.VISIBLE);
                }
                // The processus branch uses the subclass's processus title, and the else branch
                // uses its generic title.
                mTitleBarLayout.setNameTitle(getTitleNameWithProcessus());
            } else {
                mTitleBarLayout.setNameTitle(getTitleNameWithoutProcessus());
            }
            mTitleBarLayout.setBackgroundColor(getTitleBarBackgroundColor());
        } catch (PlatformException pe) {
            mLogger.error("error init header", pe);
        }
    }

    @Override
    public void initFooterBar() throws PlatformException {
        mFooterBar = new FooterBar(getActivity(), mRootView);
        // INVISIBLE keeps the next button's space in the footer while hiding it.
        mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    protected abstract void reloadOnResume() throws PlatformException;

    /**
     * Back leaves this fragment by popping the back stack synchronously, but only while the
     * activity is alive.
     */
    private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getActivity() != null && !getActivity().isFinishing()) {
                getActivity().getFragmentManager().popBackStackImmediate();
            }
        }
    };

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        // super.onResume is inside the try, so the session check and subclass reload are skipped
        // together if the check throws, and the exception is only debug-logged.
        try {
            super.onResume();
            SessionApplication.getInstance().checkValiditySession(getActivity());
            reloadOnResume();
        } catch (PlatformException pe){
            mLogger.debug(pe.getMessage());
        }
    }

    /**
     * Stores and displays the chosen dates, then turns a plain filter into its _DATE twin; for
     * example C becomes C_DATE and the list refreshes. If the filter is already a _DATE value, the
     * new dates are stored but no refresh happens here.
     */
    public void filterHistoryByDate(Date startDate, Date stopDate, boolean filterDateByRange) {

        mFilterBarlayout.setFilterDateVisibility(View.GONE);
        mFilterBarlayout.setFilterDateRangeVisibility(View.VISIBLE);

        // Date pattern comes from a string resource and uses the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_very_short_format), Locale.getDefault());

        // A range shows both dates, otherwise only the start, but both startDate and stopDate are
        // stored either way.
        if(filterDateByRange){
            mFilterBarlayout.setDateStartAndDateStop(sdf.format(startDate), sdf.format(stopDate));
        } else {
            mFilterBarlayout.setDateStart(sdf.format(startDate));
        }

        mStartDate = startDate;
        mEndDate = stopDate;

        try {

            boolean typeFilterHasChanged = false;

            switch (mTypeFilter) {
                case ALL:
                    mTypeFilter = EnumTypeFilter.ALL_DATE;
                    typeFilterHasChanged = true;
                    break;
                case C:
                    mTypeFilter = EnumTypeFilter.C_DATE;
                    typeFilterHasChanged = true;
                    break;
                case NC:
                    mTypeFilter = EnumTypeFilter.NC_DATE;
                    typeFilterHasChanged = true;
                    break;
                case NC_MAJOR:
                    mTypeFilter = EnumTypeFilter.NC_MAJOR_DATE;
                    typeFilterHasChanged = true;
                    break;
                case NC_MINOR:
                    mTypeFilter = EnumTypeFilter.NC_MINOR_DATE;
                    typeFilterHasChanged = true;
                    break;
            }

            if(typeFilterHasChanged) {
                // The filter bar stays disabled until the delayed task in refreshListWithFilter
                // enables it again.
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException e) {
            mLogger.error("Error during refresh list with filter", e);
        }
    }

    /**
     * Drops the C/NC type narrowing but keeps the date state; for example NC_MAJOR_DATE becomes
     * ALL_DATE and NC becomes ALL. ALL and ALL_DATE match no case, so nothing refreshes.
     */
    protected void filterHistoryAll() {
        try {
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case C_DATE:
                case NC_DATE:
                case NC_MAJOR_DATE:
                case NC_MINOR_DATE:
                    mTypeFilter = EnumTypeFilter.ALL_DATE;
                    typeFilterHasChanged = true;
                    break;
                case C:
                case NC:
                case NC_MAJOR:
                case NC_MINOR:
                    mTypeFilter = EnumTypeFilter.ALL;
                    typeFilterHasChanged = true;
                    break;
            }

            if (typeFilterHasChanged) {
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }

        } catch (PlatformException pe) {
            mLogger.error("Error during refresh list with filter", pe);
        }
    }

    /**
     * Dates are nulled first so the refresh queries without bounds; then a _DATE filter maps to
     * its plain twin, e.g. NC_DATE to NC. If the filter was already plain, the dates are cleared
     * but the list is not refreshed.
     */
    protected void filterHistoryRemoveDate() {
        mStartDate = null;
        mEndDate = null;
        try {
            boolean typeFilterHasChanged = false;
            switch (mTypeFilter) {
                case ALL_DATE:
                    mTypeFilter = EnumTypeFilter.ALL;
                    typeFilterHasChanged = true;
                    break;
                case C_DATE:
                    mTypeFilter = EnumTypeFilter.C;
                    typeFilterHasChanged = true;
                    break;
                case NC_DATE:
                    mTypeFilter = EnumTypeFilter.NC;
                    typeFilterHasChanged = true;
                    break;
                case NC_MAJOR_DATE:
                    mTypeFilter = EnumTypeFilter.NC_MAJOR;
                    typeFilterHasChanged = true;
                    break;
                case NC_MINOR_DATE:
                    mTypeFilter = EnumTypeFilter.NC_MINOR;
                    typeFilterHasChanged = true;
                    break;
            }

            if (typeFilterHasChanged) {
                mFilterBarlayout.setFilterEnable(false);
                refreshListWithFilter(mFilterBarlayout);
            }
        } catch (PlatformException pe) {
            mLogger.error("Error during refresh list with filter from FinishedRecordsActivity", pe);
        }
    }
}
