/*
 * Numeric-entry control extended with a selectable unit list taken from the control type's element
 * list. After the activity is created it loads the elements into a ListView, preselects the unit
 * held in the control's existing CTRL_ELEMENT response, and, when the list allows it, adds a
 * footer that opens a dialog for creating a new unit. Picking or creating a unit changes
 * mTempUnite, redraws the host activity's result text through setResult, then calls updateControl.
 * updateControl commits through the parent only when the value or the unit differs from the last
 * commit. getUpdateResponses appends the chosen unit to the parent's responses.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ControlElementListsAdapter;
import com.seltaren.eezytrace.app.fragment.dialog.AddNewElementDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.ElementHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.List;

public class NumericUniteFragment extends NumericFragment {

    private static final Logger mLogger = Logger.getLogger(NumericFragment.class);

    /**
     * Unit chosen in this session by a click or by creation; only this element is sent by
     * getUpdateResponses. A unit preselected from an earlier response sets only mTempUnite, so it
     * is not resent until the user picks or creates one.
     */
    private ControlElement mControlElementUnit;

    private ControlElementList mControlElementList;

    /**
     * Label of the current unit, appended to the displayed value; empty means no unit.
     */
    private String mTempUnite = "";

    /**
     * Input value at the last commit, compared in updateControl to skip repeated commits; null
     * until the first commit.
     */
    private String mCurrentInputValue;

    /**
     * Unit label at the last commit; stays null while no unit has been chosen.
     */
    private String mCurrentTempUnit;

    private TextView numeric_title_unite;


    private ListView mListViewUnite;

    private ControlElementListsAdapter mAdapter;

    private AddNewElementDialog mAddNewElementDialog;

    private AddNewElementDialog.ElementDialogListener mElementDialogListener = new AddNewElementDialog.ElementDialogListener() {

        @Override
        public void onElemendAdded(String newElementName) {
            // A null or blank name is ignored and nothing is created.
            if (newElementName != null && !newElementName.isEmpty()) {
                try {
                    // The new element becomes the selected unit and is committed like a picked one;
                    // the reload makes it appear in the list.
                    mControlElementUnit = createControlElement(newElementName);
                    loadListNumericUnites();
                    // createControlElement returns null when the session has no site, so the
                    // previous unit label is kept.
                    if (mControlElementUnit != null) {
                        mTempUnite = mControlElementUnit.getLabel();
                    }
                    setResult(mInputValue);
                    updateControl();
                } catch (DatabaseException e) {
                    mLogger.debug(getActivity(), "error creating control element " + e.toString());
                } catch (PlatformException e) {
                    mLogger.error("unable to update control with new unit", e);
                }
            }
        }
    };

    /**
     * Listener for new element add
     */
    private final View.OnClickListener mFooterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialogAddNewElement();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_numeric_unite;
    }

    @Override
    protected void initOnCreateView() {
        super.initOnCreateView();
        mListViewUnite = (ListView) mRootView.findViewById(R.id.listViewUnite);
        numeric_title_unite = (TextView) mRootView.findViewById(R.id.numeric_title_unite);
    }

    @Override
    protected void initOnActivityCreated() throws DatabaseException {
        super.initOnActivityCreated();
        // Unit clicks are wired only while the record is neither finished nor being finalized, so
        // a closed record shows the list without selection.
        if (mRecordViewBean != null && mRecordViewBean.isFinished() == false && mRecordViewBean.isBeingFinalized() == false) {
            mListViewUnite.setOnItemClickListener(mOnEltListClickedHandler);
        }
        // Must run before the footer and title checks below, because it sets mControlElementList.
        loadListNumericUnites();

        // add footer
        if (mControlElementList != null && mControlElementList.isAddElement()) {
            View mFooterList = mInflater.inflate(R.layout.listitem_footer_numeric_elementlist, mListViewUnite, false);
            TextView textView = (TextView) mFooterList.findViewById(R.id.newElementName);
            textView.setText(getString(R.string.add_unit));
            textView.setTextSize(18);
            mFooterList.setOnClickListener(mFooterClickListener);
            mListViewUnite.addFooterView(mFooterList, null, true);
        }
        // The title row is shown only for a list with a non-empty label; otherwise it takes no
        // space.
        if (mControlElementList != null && mControlElementList.getLabel().length() > 0) {
            numeric_title_unite.setVisibility(View.VISIBLE);
            numeric_title_unite.setText(mControlElementList.getLabel());
        } else {
            numeric_title_unite.setVisibility(View.GONE);
        }
    }

    /**
     * The type control is reread from the database by id rather than taken from the view bean, so
     * units created since the last load are included. Each call builds a fresh adapter, restores
     * the selection from the stored CTRL_ELEMENT response, and recreates the add dialog with its
     * listener.
     */
    private void loadListNumericUnites() {
        try {
            if (mControlViewBean.getTypeControl().getControlElementList() != null) {
                Long typeControlID = mControlViewBean.getTypeControl().getId();

                TypeControl mTypeControl = TypeControlDAO.getInstance().findById(typeControlID);
                mControlElementList = mTypeControl.getControlElementList();

                if (mControlElementList != null) {
                    List<ControlElement> mListElements;
                    mListElements = ControlElementDAO.getInstance().findByControlElementList(mControlElementList);

                    mAdapter = new ControlElementListsAdapter(getActivity(), R.layout.listitem_elementlist_unite, mListElements);

                    ControlElement controlElement = (ControlElement) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.CTRL_ELEMENT);
                    if (controlElement != null) {
                        // The stored response element is located through the adapter's own
                        // matching, and its label seeds mTempUnite for the result text.
                        int position = mAdapter.getPosition(controlElement);
                        mAdapter.setSelectedPosition(position);
                        mTempUnite = controlElement.getLabel();
                    }
                    mListViewUnite.setAdapter(mAdapter);
                    UIHelper.getListViewSize(mListViewUnite);
                }
            }
            // Runs even when the type has no element list, so the result text is still refreshed.
            setResult(mInputValue);
        } catch (PlatformException e) {
            mLogger.error("Error during set response numeric.", e);
        }

        mAddNewElementDialog = new AddNewElementDialog();
        mAddNewElementDialog.setElementDialogListener(mElementDialogListener);
    }

    @Override
    protected void setResult(String inputValue) {

        // Example: input "12.5" with unit "kg" gives "12.5  kg" (two spaces); no input with "kg"
        // gives "kg"; neither gives EMPTY_VALUE.
        String value = EMPTY_VALUE;

        if (inputValue != null && !inputValue.trim().isEmpty()) {
            value = inputValue;
        }

        if (mTempUnite != null && !mTempUnite.trim().isEmpty()) {
            if (value.equalsIgnoreCase(EMPTY_VALUE)) {
                value = mTempUnite;
            } else {
                value = value + "  " + mTempUnite;
            }
        }

        // Skipped once the activity is gone or finishing. The host must be a ProcessusActivity,
        // and its result states are cleared when the text is empty, EMPTY_VALUE or "-".
        if(getActivity() != null && getActivity().isFinishing() == false) {
            // update result text
            ((ProcessusActivity) getActivity()).setResultTextWithState(value, true);

            // reset the result text states when there is no value
           if (value.isEmpty() || value.equalsIgnoreCase(EMPTY_VALUE) || value.equalsIgnoreCase("-")) {
               ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
           }
        }
    }

    /**
     * Create a control element unite for the current element list
     * @param newElementName label of the new control element unite
     */
    private ControlElement createControlElement (String newElementName) throws DatabaseException {
        ControlElement mControlElement = null;
        // Without a session site nothing is created or saved and null is returned.
        Site site =  SessionApplication.getInstance().getSite();
        if(site != null)
        {
            mControlElement = ElementHelper.createControlElement(newElementName, mControlElementList, SessionApplication.getInstance().getSite().getClient());

            // Saved before the caller reloads the list, so the reload finds the new element.
            ControlElementDAO.getInstance().createOrUpdate(mControlElement);
        }
        return mControlElement;
    }

    /**
     * Detect the click on Unite control element
     */
    private AdapterView.OnItemClickListener mOnEltListClickedHandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter_, View v, int position, long id) {
            try {
                // The adapter and the ListView both record the selection, keeping the highlight
                // and the checked state in step.
                mAdapter.setSelectedPosition(position);
                mListViewUnite.setItemChecked(position, true);

                // get control element unite
                mControlElementUnit = (ControlElement) mAdapter.getItem(position);
                TextView tv = ((TextView) v.findViewById(R.id.elementName));
                // The label is read, trimmed, from the row's text view rather than from the
                // element object.
                mTempUnite = tv.getText().toString().trim();

                //update the result text
                setResult(mInputValue);

                updateControl();

            } catch (PlatformException e) {
                mLogger.error("unable to get unity or number", e);
            }
        }
    };

    /**
     * Show Popup for create new control element unit
     */
    private void showDialogAddNewElement() {
        // SDK above 19 uses the child fragment manager; 19 and below use the fragment's own
        // manager.
        if (Build.VERSION.SDK_INT > 19) {
            //after KITKAT
            mAddNewElementDialog.show(getChildFragmentManager(), "AddNewElementDialog");
        } else {
            //Old version
            mAddNewElementDialog.show(getFragmentManager(), "AddNewElementDialog");
        }
    }

    /**
     * Example: after committing "5" with "kg", picking "g" with the value still "5" commits again,
     * while picking "kg" again is skipped. Empty input never commits, even when the unit changes.
     * While no unit is chosen, mCurrentTempUnit stays null, so every call with input commits.
     */
    @Override
    protected void updateControl() throws PlatformException {
        // Commit the response only if the value or control element unit has changed
        if (mInputValue != null
                && !mInputValue.isEmpty()
                && (mCurrentInputValue == null || !mCurrentInputValue.equals(mInputValue) || mCurrentTempUnit == null
                || !mCurrentTempUnit.equals(mTempUnite))
            ) {
            // call parent update control method
            super.updateControl();

            // update current values
            if (mInputValue != null && !mInputValue.isEmpty()) {
                mCurrentInputValue = mInputValue;
            }
            // An empty unit is not recorded, which leaves mCurrentTempUnit null.
            if (mTempUnite != null && !mTempUnite.isEmpty()) {
                mCurrentTempUnit = mTempUnite;
            }
        }
    }

    /**
     * Get the current control responses, with the selected unit added as a
     * {@link TypeResponse.EnumTypeResponse#CTRL_ELEMENT} response.
     *
     * @return the list of responses of the current control.
     */
    @Override
    protected List<ResponseBean> getUpdateResponses() {
        // The unit response is appended in place to the list returned by the parent.
        List<ResponseBean> responseBeans = super.getUpdateResponses();
        if (mControlElementUnit != null) {
            // Register the CE response with the update flag.
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.CTRL_ELEMENT, mControlElementUnit);
            // Its true flag marks it for update alongside the parent's responses.
            responseBeans.add(responseBean);
        }
        return responseBeans;
    }
}
