/*
 * Shows up to five recently edited elements for the current control, lets the user pick one or
 * open a search screen, and reports the pick as the control's result. The views found in
 * initOnCreateView are used in initOnActivityCreated, so that order must hold. Both list clicks
 * and setResult write the shared mElement field, and setResult also updates the activity's result
 * text. The footer buttons and the last-control listener send the control's responses to mListener
 * before moving to the next control or to validation.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ElementListsAdapter;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceElementFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View for selecting an element
 * 
 */
public class ElementSearchFragment extends EezyTraceElementFragment {

  /********************************************************************************************
   * FINAL & STATIC
   ********************************************************************************************/

  /** Logger */
  private static final Logger mLogger = Logger.getLogger(ElementSearchFragment.class);

  /********************************************************************************************
   * Attributs
   ********************************************************************************************/

  /** the recent elements list view */
  protected ListView mRecentElementsListView;

  /** the search button */
  protected Button mSearchButton;

  /** the type record */
  protected TypeRecord mTypeRecord;

  /** recent elements list */
  protected List<AbstractAuditedDataComponentEntity> mListRecentElements = new ArrayList<AbstractAuditedDataComponentEntity>();

  /** mAdapter */
  protected ElementListsAdapter mAdapter;

  /** Listener for recent elements selected */
  public AdapterView.OnItemClickListener mRecentElementClickListener = new AdapterView.OnItemClickListener() {
    // Marks the row selected and checked, then reports the element at that index, so
    // mListRecentElements must stay in the same order as the adapter built from it.
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      mAdapter.setSelectedPosition(position);
      mRecentElementsListView.setItemChecked(position, true);

      // set the result with the clicked element
      setResult(mListRecentElements.get(position));
    }
  };

  @Override
  protected int getLayoutResourceId() {
    return R.layout.fragment_elementsearch;
  }

  @Override
  protected boolean hideResultLayout() {
    return false;
  }

  @Override
  protected void initOnCreateView() throws PlatformException {
    // data control
    mSearchButton = (Button) mRootView.findViewById(R.id.startSearch);
    // These views are used by initOnActivityCreated, so this lookup has to run first.
    mRecentElementsListView = (ListView) mRootView.findViewById(R.id.recentProductsList);
  }

  @Override
  protected void initOnActivityCreated() throws PlatformException {
    // get recent element list
    List<AbstractAuditedDataComponentEntity> elt = null;
    // data control for type control, type record, answers
    mTypeControl = mControlViewBean.getTypeControl();
    mTypeRecord = mRecordViewBean.getTypeRecord();
    // Existing responses restore mElement, mEnumElementList and mFilter. Without responses all
    // three are cleared, so no earlier selection carries over.
    if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
      initGetResponsesWithWorkflowVersion();
    } else {
      mElement = null;
      mEnumElementList = null;
      mFilter = null;
    }
    // listeners only in pre-record phase
    if (!mRecordViewBean.isInPreRecordPhase()) {
      // Outside the pre-record phase the screen is read-only: the search button is disabled and
      // both click listeners are removed.
      mSearchButton.setEnabled(false);
      mRecentElementsListView.setOnItemClickListener(null);
      mSearchButton.setOnClickListener(null);
    } else {
      mRecentElementsListView.setOnItemClickListener(mRecentElementClickListener);
      mSearchButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Replaces the navigation container with a search fragment built from the same control
          // bean.
          onStartSearchActivity();
        }
      });
    }
    // standard zone with list surface control and no response yet, reactivate click listener
    if (TypeControlHelper.hasZoneStandardElement(mTypeControl)
            && ControlHelper.hasControlFormatListSurface(mTypeRecord)
            && !RecordHelper.recordHasResponsesForControlListSurface(mRecordViewBean)) {
      // Turns list clicks back on even outside the pre-record phase, but only for a standard
      // element zone with list-surface format whose record has no responses for it yet.
      mRecentElementsListView.setOnItemClickListener(mRecentElementClickListener);
    }
    // else if frequency usecase, use the current element only
    else {
      // For a Frequence, elt becomes a one-item list holding the current element and is passed to
      // the query below. In every other case elt stays null.
      if (mElement instanceof Frequence) {
        elt = Lists.newArrayList(new AbstractAuditedDataComponentEntity[] { mElement });
      }
    }

    // Each link is null-checked before the code is mapped, and only a SUPPLIER list relabels the
    // button and the title.
    if (mTypeControl.getElementList() != null && mTypeControl.getElementList().getCode() != null
            && EnumElementList.getEnumTypeFromCode(mTypeControl.getElementList().getCode()) == EnumElementList.SUPPLIER) {
      mSearchButton.setText(R.string.search_supplier);
      ((TextView) mRootView.findViewById(R.id.titleRecentProducts)).setText(R.string.recent_supplier);
    }

    // setResult ignores null, so with no restored element the result text and mElement are left as
    // they are.
    setResult(mElement);

    // Condition
    QueryCondition conditions = new QueryCondition();
    // filters stays null without a current filter, otherwise it is a one-item list.
    List<Filter> filters = null;
    if (mFilter != null) {
      filters = new ArrayList<Filter>();
      filters.add(mFilter);
    }

    conditions.setFilters(filters);
    // Asks for the first page of at most five elements, newest edits first.
    conditions.setOffset(0L);
    conditions.setLimit(5L);
    conditions.setSortByEditedDate(true);

    mListRecentElements = TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, elt, conditions);
    // Either a one-item list holding the session profile or null when no profile is set.
    List<Profile> profiles = SessionApplication.getInstance().getProfile() != null ? Collections.singletonList(SessionApplication.getInstance().getProfile())
            : null;
    // adapter of recent elements
    mAdapter = new ElementListsAdapter<AbstractAuditedDataComponentEntity>(getActivity(),
            R.layout.listitem_elementlist, mListRecentElements, mTypeRecord, mRecordViewBean, null, profiles);
    mAdapter.notifyDataSetChanged();

    // Clicks index mListRecentElements, which is the same list handed to this adapter.
    mRecentElementsListView.setAdapter(mAdapter);
  }

  /********************************************************************************************
   * LISTENERS (search)
   ********************************************************************************************/
  public void onStartSearchActivity() {

    // open SearchableElementFragment
    getActivity()
            .getFragmentManager()
            .beginTransaction()
            .replace(R.id.frame_nav_fragment_container, SearchableElementFragment.newInstance(mControlViewBean),
                    "navigation_fragment").commitAllowingStateLoss();
  }

  /********************************************************************************************
   * NAVIGATION AREA (ELEMENT)
   ********************************************************************************************/
  /**
   * Set the result of the control to the selected item
   * 
   * @param elt
   *          the selected element
   */
  public void setResult(final AbstractAuditedDataComponentEntity elt) {
    // A null element changes nothing: neither the label nor mElement is touched.
    if (elt != null) {
      // The label is shown only while the activity is attached and not finishing, and it must be a
      // ProcessusActivity for the cast. mElement is still updated when the activity is gone.
      if (getActivity() != null && !getActivity().isFinishing()) {
        ((ProcessusActivity) getActivity()).setResultTextWithState(elt.getLabel(), true);
      }
      mElement = elt;
    }
  }

  // ---------------------------------------------------------------
  // NAVIGATION AREA (TITLE & SUBTITLE)
  // ---------------------------------------------------------------

  @Override
  protected String getTitleFragment() {
    // Reads the name from the control bean's type control, not from the mTypeControl field.
    return mControlViewBean.getTypeControl().getName();
  }

  @Override
  protected String getSubtitleFragment() throws PlatformException {
    String title = null;
    // A blank subtitle counts as none; for example "  " trims to empty and yields null.
    if (mTypeControl != null && mTypeControl.getSubtitle() != null && !mTypeControl.getSubtitle().trim().isEmpty()) {
      title = mTypeControl.getSubtitle();
    }
    return title;
  }

  // ---------------------------------------------------------------
  // NAVIGATION AREA (FOOTER BAR)
  // ---------------------------------------------------------------

  @Override
  protected boolean showFooterBar() {
    return true;
  }

  @Override
  protected Boolean isMandatory() {
    return true;
  }

  @Override
  public void initFooterBar() throws PlatformException {
    // The parent sets up the footer first, then the back button's listener and title are set here.
    super.initFooterBar();
    mFooterBar.getGoBackButton().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mListener.onBackClicked();
      }
    });
    mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));

    // next button, only when record isn't finished
    if (mRecordViewBean == null || !mRecordViewBean.isFinished()) {
      mFooterBar.getGoNextButton().setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          onFinishSearch();
        }
      });
      mFooterBar.getGoNextButtonTitle().setText(getString(R.string.footer_button_next));
    }
  }

  @Override
  public View.OnClickListener getNextLastCtrlClickListener() {
    return new View.OnClickListener()

    {
      // Saves this control's responses first, then asks the listener to validate, since this is
      // the last control.
      public void onClick(View v) {
        // finalize the last control
        saveControlResponse();

        if (mListener != null) {
          mListener.onValidationItemSelected();
        }
      }
    };
  }

  /********************************************************************************************
   * LISTENERS
   ********************************************************************************************/

  public void onFinishSearch() {
    // save this control responses and go to next control
    saveControlResponse();

    if (mListener != null) {
      // next control
      mListener.onNextClicked();
    }
  }

  /********************************************************************************************
   * HELPERS
   ********************************************************************************************/
  /**
   * Save current element selection
   */
  private void saveControlResponse() {
    // save this control responses
    mListener.onItemSelected(mControlViewBean, this, getUpdateResponseBeans());
  }

  /**
   * Set the selected item
   * 
   * @param product
   *          the element
   */
  public void setSelectedItem(final AbstractAuditedDataComponentEntity product) {
    // The position stays -1 for a null product or one without an id, and that -1 is then passed on
    // as the selection.
    int position = -1;
    if (product != null && product.getId() != null) {
      position = mAdapter.getPosition(product);
    }
    mAdapter.setSelectedPosition(position);
    mRecentElementsListView.setItemChecked(position, true);
  }

  /**
   * Set the result of the control to a newly created element
   * 
   * @param newValue
   *          the new value
   */
  public void setResultForNewElement(final String newValue) {
    // Create element
    try {
      // Builds a new element from the typed value with the current filter, then selects it and
      // sets it as the result. If creation fails, the error is logged wrapped and the selection is
      // left unchanged.
      AbstractAuditedDataComponentEntity supplier = TypeControlHelper.createNewElement(mTypeControl, newValue, mFilter);
      setSelectedItem(supplier);
      setResult(supplier);
    } catch (PlatformException platformException) {
      mLogger.error("Error during search tablet", new PlatformException(CodeException.NO_TABLET_EXCEPTION,
              "Error during search tablet", platformException));
    }
  }

  // ---------------------------------------------------------------
  // GETTERS
  // ---------------------------------------------------------------

  @Override
  protected EezyTraceElementFragment getFragment() {
    return this;
  }

}
