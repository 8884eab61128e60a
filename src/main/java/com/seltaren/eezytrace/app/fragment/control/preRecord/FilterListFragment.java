/*
 * Lists the filters of the type control's filter list, one page at a time, and records the tapped
 * filter as the control's response. The first page is queried in initOnActivityCreated from
 * mOffset. Later pages come from an async task started on scroll, whose handler passes back the
 * next offset and re-enables loading. A tap stores the filter in mFilter, shows its label, and
 * reports an ELEMENT response to the listener at once. The next button moves on only when a filter
 * is set.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.FiltersAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadFiltersOnScrollAsyncTask;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment containing the filter list.
 */
public class FilterListFragment extends ElementListFragment<Filter, FiltersAdapter> {

  /********************************************************************************************
   * Attributes
   ********************************************************************************************/
  /** Filters loaded */
  protected List<Filter> mFilters;

  /** The filter list */
  private FilterList mFilterList;

  /********************************************************************************************
   * INITS
   ********************************************************************************************/
  /**
   * Get the content resource for the views
   * 
   * @return the view's layout id
   */
  @Override
  protected int getLayoutResourceId() {
    return R.layout.fragment_list_filter;
  }

  @Override
  protected void initControlsNavigation() {
    // Reads the current, next and previous control beans from the arguments. Without arguments
    // these fields keep their values.
    if (getArguments() != null) {
      mControlViewBean = (ControlViewBean) getArguments().getParcelable(
              "Control");
      mNextCtrlViewBean = (ControlViewBean) getArguments().getParcelable("NextControl");
      mPreviousCtrlViewBean = (ControlViewBean) getArguments().getParcelable(
              "PreviousControl");
    }
  }

  /**
   * Add extra action to perform on the associated view after they are created.
   * 
   * @throws PlatformException
   * 
   */
  @Override
  protected void initOnActivityCreated() throws PlatformException {

    // Set Filter list
    if (mTypeControl != null) {
      // mFilterList is used by the query, the count and the scroll loader, and it stays unset when
      // there is no type control.
      mFilterList = mTypeControl.getFilterList();
    }

    // Mark the control as being on the filter fragment
    if (mControlViewBean != null) {
      // Flags the control bean as being shown on the filter screen.
      mControlViewBean.setOnFilterFragment(true);
    }

    // Called only after mFilterList is set and the bean is flagged.
    super.initOnActivityCreated();

    /** Click on the listView for selection */
    if (mRecordViewBean.isInPreRecordPhase()) {
      // Taps select a filter only in the pre-record phase; otherwise the list is display-only.
      getListView().setOnItemClickListener(mFilterClickedHandler);
    }

    QueryCondition condition = new QueryCondition();
    // The first query starts at the current offset and takes at most Constants.LIMIT rows.
    condition.setOffset(mOffset);
    condition.setLimit(Constants.LIMIT);

    // Get list of filter according to criteria
    mFilters = FilterDAO.getInstance().findAllOffsetLimit(mFilter, mFilterList, condition);
  }

  // ---------------------------------------------------------------
  // NAVIGATION AREA (TITLE & SUBTITLE)
  // ---------------------------------------------------------------

  @Override
  protected String getTitleFragment() {
    return mTypeControl.getFilterList().getLabel();
  }

  @Override
  protected String getSubtitleFragment() {
    return null;
  }

  // ---------------------------------------------------------------
  // NAVIGATION AREA (FOOTER BAR)
  // ---------------------------------------------------------------

  @Override
  protected boolean showFooterBar() {
    return true;
  }

  // ---------------------------------------------------------------
  // LISTVIEW
  // ---------------------------------------------------------------

  /**
   * Create adapter for the filter list
   * 
   * @return FilterAdapter
   * @throws PlatformException
   *           commons exception
   */
  @Override
  protected FiltersAdapter createListAdapter() throws PlatformException {

    // adapter of filters
    FiltersAdapter filtersAdapter = null;

    // The adapter is null until mFilters has been loaded.
    if (mFilters != null) {
        List<Profile> profiles = SessionApplication.getInstance().getProfile() != null ? Collections.singletonList(SessionApplication.getInstance().getProfile()) : null;
        filtersAdapter = new FiltersAdapter(getActivity(), R.layout.listitem_filter, mFilters,
              mTypeRecord, profiles);
    }
    return filtersAdapter;
  }

  /**
   * Start loading filters
   */
  @Override
  protected void startAsyncTaskToLoadElements() throws IllegalStateException {
    // Loads only when the offset is positive and more rows exist. For example, offset 20 with 35
    // total loads, while offset 0, or offset 40 with 35 total, does not. Clearing mLoadElements
    // marks a load as running until the handler sets it back.
    if (mOffset > 0 && mCountTotalElements > mOffset) {
      // set loading list as started
      mLoadElements = false;

      // start load on scroll async task
      LoadFiltersOnScrollAsyncTask loadOnScrollAsyncTask = new LoadFiltersOnScrollAsyncTask(mOffset, mFilter, mFilterList, mAdapter);
      // The handler receives the next offset once the async load finishes.
      loadOnScrollAsyncTask.setHandler(new FilterListFragmentHandler(this));
      loadOnScrollAsyncTask.execute();

    }
  }

  /**
   * Set selected filter
   */
  @Override
  protected void setSelectedItem() {
    if (mFilter != null) {
      // If the filter is not among the loaded rows, the adapter's selection is left alone, but the
      // result is still set.
      int posSelected = mAdapter.getPosition(mFilter);

      if (posSelected != -1) {
        mAdapter.setSelectedPosition(posSelected);
      }
      setResult(mFilter);
    }
  }

  /**
   * Get the count total elements
   * 
   * @return count of elements
   * @throws PlatformException
   *           commons exception
   */
  @Override
  protected Long getCountTotalElements() throws PlatformException {
    // Counts the filters of the list that match the current filter, for the paging check above.
    return FilterDAO.getInstance().countByFilterList(mFilterList, mFilter);
  }

  /********************************************************************************************
   * HELPERS
   ********************************************************************************************/

  /** @return the selected filter */
  protected AbstractAuditedEntity getSelectedItem() {
    return mFilter;
  }

  protected void setResult(AbstractAuditedEntity element) {
    // Any element that is not a Filter fails this cast. The label is shown only while the activity
    // is attached and not finishing.
    mFilter = (Filter) element;
    // Display result as a title of the selected filter
    if (getActivity() != null && !getActivity().isFinishing()) {
      ((ProcessusActivity) getActivity()).setResultTextWithState(mFilter.getLabel(), true);
    }
  }

  // ---------------------------------------------------------------
  // LISTENERS
  // ---------------------------------------------------------------
  /**
   * Listener for Filter Selection
   */
  protected AdapterView.OnItemClickListener mFilterClickedHandler = new AdapterView.OnItemClickListener() {
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
      // Get clicked filter
      final Filter filter = mAdapter.getItem(position);

      // Set selected position
      mAdapter.setSelectedPosition(position);

      getListView().setItemChecked(position, true);

      // Setting title
      setResult(filter);

      // Update control
      updateControl();
    }
  };

  /**
   * Update control immediately
   */
  private void updateControl() {
    // Reports the selection at once with the response built from mFilter.
    mListener.onItemSelected(mControlViewBean, this, getUpdateResponses(mFilter, true));
  }

  // ---------------------------------------------------------------
  // HELPERS
  // ---------------------------------------------------------------

  @Override
  protected List<ResponseBean> getUpdateResponses(Filter element, boolean isSelected) {
    List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();

    // One response holds the chosen filter, with element and elementType put as null.
    Map<String, Object> resp = new HashMap<String, Object>();
    resp.put("filter", element);
    resp.put("element", null);
    resp.put("elementType", null);
    ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
    responseBeans.add(responseBean);

    return responseBeans;
  }

  @Override
  protected List<ResponseBean> getDeleteResponses(Filter element) {
    // This fragment produces no delete responses.
    return null;
  }

  // ---------------------------------------------------------------
  // ASYNC TASK : LoadFiltersOnScrollAsyncTask
  // ---------------------------------------------------------------

  @Override
  public void addLoadedElements(List<Filter> elements) {
    ((FiltersAdapter) mAdapter).addAll(elements);
    mAdapter.notifyDataSetChanged();
    // After a page is appended, the selection is reapplied so a current filter found on the new
    // page gets highlighted.
    setSelectedItem();
  }

  /** Handler used to get next offset after load on scroll */
  private static class FilterListFragmentHandler extends Handler {
    /**
     * A weak reference, so a pending message does not keep the fragment alive.
     */
    private final WeakReference<FilterListFragment> mFragment;

    public FilterListFragmentHandler(FilterListFragment fragment) {
      mFragment = new WeakReference<FilterListFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      final FilterListFragment fragment = mFragment.get();
      // fragment may already have been garbage collected
      if (fragment == null) {
        return;
      }
      // msg.obj carries the next offset as a Long; null keeps the current offset. Loading is
      // re-enabled in both cases.
      Long tmpOffset = (Long) msg.obj;
      if (tmpOffset != null) {
        fragment.setOffset(tmpOffset);
      }
      fragment.setLoadElements(true);
    }
  }

  /** Get next Control Click listener */
  @Override
  public View.OnClickListener getNextCtrlClickListener() {
    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Without a chosen filter a toast is shown and navigation stops. Otherwise it moves to the
        // next control without saving here, because a tap already reported the selection.
        if (mFilter == null) {
          Toast.makeText(getActivity(), R.string.no_supplier_selected, Toast.LENGTH_LONG).show();
        } else {
          mListener.onNextClicked();
        }

      }

    };
  }
}
