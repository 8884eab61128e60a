/*
 * Lets the user pick a meals or product element by typing up to four digits of its client code on
 * a positive numeric pad. Entered digits build up in mDigitValue and are shown right-aligned
 * across four digit views. Run pads the missing leading digits with zeros, adds the filter's code
 * prefix if one is set, and searches with TypeControlHelper. A match becomes mElementAuditedData
 * and mElement and is reported to mListener, while erase clears everything and reports a reset
 * response. setResult drives the activity's result text and the digit views through three states:
 * found, not found and neutral. initOnActivityCreated restores a previously saved element, and it
 * attaches the pad listener only in the pre-record phase.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceElementFragment;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.app.widget.NumericPositifPad;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to select an element by typing the 4 digits of its codeClient.
 * 
 */
public class MealsCodeclient4Digits extends EezyTraceElementFragment
{
    /**
     * This Logger for this class.
     */
    private static final Logger mLogger = Logger.getLogger(MealsCodeclient4Digits.class);

    /**
     * The limit given to the pad in initOnCreateView. The listener in getNumericPositifPadListener
     * checks against the literal 4, not this value.
     */
    protected int getMaxCharacters(){
        return 4;
    }

    /**
     * Returning false keeps the result area visible.
     */
    @Override
    protected boolean hideResultLayout() { return false; }

    private NumericPositifPad mNumericPositifPad;

    protected TextView mDigitCodeClient1;
    protected TextView mDigitCodeClient2;
    protected TextView mDigitCodeClient3;
    protected TextView mDigitCodeClient4;

    // Current type record
    protected TypeRecord mTypeRecord;

    /**
     * Digits in typing order, so index 0 is the leftmost once four are shown. It is filled by the
     * pad listener or by setDigitValues and emptied by erase.
     */
    protected ArrayList<String> mDigitValue;

    // Element choosed (Meals or product)
    protected AbstractAuditedDataProductEntity mElementAuditedData;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_meals_codeclient_4digits;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnCreateView() throws PlatformException {

        mNumericPositifPad = (NumericPositifPad) mRootView.findViewById(R.id.numericPad);
        mDigitCodeClient1 = (TextView) mRootView.findViewById(R.id.digitCodeClient1);
        mDigitCodeClient2 = (TextView) mRootView.findViewById(R.id.digitCodeClient2);
        mDigitCodeClient3 = (TextView) mRootView.findViewById(R.id.digitCodeClient3);
        mDigitCodeClient4 = (TextView) mRootView.findViewById(R.id.digitCodeClient4);

        // Init digit value
        mDigitValue = new ArrayList<>();
        mNumericPositifPad.setMaxCharacters(getMaxCharacters());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // Takes the type control from the view bean. If it is absent, it loads the control through
        // ControlDAO by tablet id and stores it back on the bean so later calls find it.
        mTypeControl = mControlViewBean.getTypeControl();
        // If the TypeControl is missing, load it
        if (mTypeControl == null) {
            mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
            mControlViewBean.setTypeControl(mTypeControl);
        }

        // Get the type record of the current mapping bean
        mTypeRecord = mRecordViewBean.getTypeRecord();
        // Fill the type record
        mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
        // Build result
        if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
            // Runs only when responses were saved. The restored mElement is then used only if it
            // is a product entity, whose code fills the digit views.
            initGetResponsesWithWorkflowVersion();
            if (mElement instanceof AbstractAuditedDataProductEntity) {
                mElementAuditedData = (AbstractAuditedDataProductEntity) mElement;
                setDigitValues(mElementAuditedData);
                setResult(true);
            }
        }
        // In the pre-record phase the pad is made active. A restored element is re-read through
        // MealsDAO and replaced only when a meal is found. Otherwise the placeholders are shown
        // and the state is neutral.
        if (mRecordViewBean.isInPreRecordPhase()) {
            mNumericPositifPad.setNumericPositifPadListener(getNumericPositifPadListener());
            // If an element has been chosen before
            if (mElementAuditedData != null) {
                // Find the element and set it
                Meals meals = MealsDAO.getInstance().findById(mElementAuditedData);
                if (meals != null) {
                    mElementAuditedData = meals;
                    setResult(true);
                }
            } else {
                // Here setResult(null) gives the neutral state, with the digit views disabled and
                // the title text shown.
                initDigitValuesByDefault();
                // No element selected : set result to not found
                setResult(null);
            }
        }
        else{
            //in post-record,  result set to select
            setResult(true);
        }
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        // Relies on the view bean's type control, which initOnActivityCreated loads when missing.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // Null when there is no type control or when its subtitle is missing or only whitespace.
        return mTypeControl==null || mTypeControl.getSubtitle()==null || mTypeControl.getSubtitle().trim().isEmpty() ? null : mTypeControl.getSubtitle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Return the listener on numeric pad.
     * 
     * @return the listener on numeric pad
     */
    protected NumericPositifPad.NumericPositifPadListener getNumericPositifPadListener() {
        // A new listener is built on each call. initOnActivityCreated attaches it in the
        // pre-record phase only.
        return new NumericPositifPad.NumericPositifPadListener() {
            @Override
            public void onItemClick(String result) {
                // New digits enter at the right and earlier ones shift left. After 1, 2, 3 the
                // views show "_123", with view 1 still holding its placeholder. A fifth press is
                // ignored.
                if (mDigitValue.size() < 4) {
                    switch (mDigitValue.size()) {
                        case 0:
                            mDigitValue.add(result);
                            mDigitCodeClient4.setText(result);
                            break;
                        case 1:
                            mDigitValue.add(result);
                            mDigitCodeClient4.setText(result);
                            mDigitCodeClient3.setText(mDigitValue.get(0));
                            break;
                        case 2:
                            mDigitValue.add(result);
                            mDigitCodeClient4.setText(result);
                            mDigitCodeClient3.setText(mDigitValue.get(1));
                            mDigitCodeClient2.setText(mDigitValue.get(0));
                            break;
                        case 3:
                            mDigitValue.add(result);
                            mDigitCodeClient4.setText(result);
                            mDigitCodeClient3.setText(mDigitValue.get(2));
                            mDigitCodeClient2.setText(mDigitValue.get(1));
                            mDigitCodeClient1.setText(mDigitValue.get(0));
                            break;
                        default:
                    }
                }
            }

            @Override
            public void onEraseClick() {
                // Clears every digit at once, not just the last. It drops the chosen element and
                // reports a reset response.
                initDigitValuesByDefault();
                mDigitValue.clear();
                if (mElementAuditedData != null) {
                    mElementAuditedData = null;
                }
                MealsCodeclient4Digits.this.setResult(null);
                mListener.onItemSelected(mControlViewBean, MealsCodeclient4Digits.this, getResetResponses());
            }

            @Override
            public void onRunClick() {
                String codeClientTap = "";
                // Pads the front to four digits. With 4 and 2 entered, this gives "00" + "42" =
                // "0042" and sets views 1 and 2 to zero. Four entered digits add no padding.
                switch (mDigitValue.size()) {
                    case 0:
                        codeClientTap = "0000";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient3.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient4.setText(getString(R.string.digit_value_zero));
                        break;
                    case 1:
                        codeClientTap = "000";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient3.setText(getString(R.string.digit_value_zero));
                        break;
                    case 2:
                        codeClientTap = "00";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        break;
                    case 3:
                        codeClientTap = "0";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        break;
                    default:
                }
                for (String digit : mDigitValue)
                    codeClientTap += digit;
                // A filter code is added in front, so with a filter code of "7" the search uses
                // "70042".
                if(mFilter != null && mFilter.getCodeClient() != null) {
                    codeClientTap = mFilter.getCodeClient() + codeClientTap;
                }
                    
                searchElementByCodeClient(codeClientTap);
            }
        };
    }

    /**
     * Method used to search a meals or a product by its codeClient.
     * 
     * @param codeClient
     *            codeClient of the element to search
     */
    protected void searchElementByCodeClient(String codeClient) {
        // Try to find an element with selected options and filter
        try {
            // The filter list stays null when there is no mFilter, and the client code is always
            // set.
            QueryCondition conditions = new QueryCondition();

            List<Filter> filters = null;
            if(mFilter != null){
                filters = new ArrayList<>();
                filters.add(mFilter);
            }

            conditions.setFilters(filters);
            conditions.setCodeClient(codeClient);

            List<? extends AbstractAuditedDataComponentEntity> listElements = TypeControlHelper.getListElementsOffsetLimitFilter(
                    mTypeControl, null, conditions);

            // Only the first result is used, and only if it is a product entity. An empty or null
            // list leaves the previous element untouched and shows "not found".
            if (listElements != null && !listElements.isEmpty()  && listElements.get(0) instanceof AbstractAuditedDataProductEntity) {
                mElementAuditedData = ((AbstractAuditedDataProductEntity) listElements.get(0));
                setResult(true);
                // Keep element
                mElement = mElementAuditedData;
                // Here this is the fragment, since the method belongs to the outer class and not
                // to the anonymous listener.
                mListener.onItemSelected(mControlViewBean, this, getUpdateResponseBeans());
            }else{
                setResult(false);
            }

        } catch (PlatformException e) {
            // A failed search logs the error and finishes the whole activity.
            mLogger.error(getActivity(), "Search element by CodeClient", e);
            getActivity().finish();
        }
    }

    /**
     * Configure the result data according to the state of the control/task.
     * 
     * @param success
     *            indicates a success , an error or a neutral state of the task
     */
    protected void setResult(Boolean success) {
        // "Found" needs both an element and true. setResult(true) with no element falls into the
        // "none" branch, which is what the post-record path in initOnActivityCreated shows when
        // nothing was restored.
        if (mElementAuditedData != null && success != null && success) {
            // Activity calls are skipped when it is missing or finishing. The digit views below
            // are updated either way.
            if (getActivity()!=null && !getActivity().isFinishing())
            {
                ((ProcessusActivity)getActivity()).setResultTextWithState(mElementAuditedData.getLabel(), true) ;
                ((ProcessusActivity)getActivity()).setResultTextStates(true, false, false);
            }
            // Selected and disabled digit views lock the display on the match.
            mDigitCodeClient1.setSelected(true);
            mDigitCodeClient2.setSelected(true);
            mDigitCodeClient3.setSelected(true);
            mDigitCodeClient4.setSelected(true);
            mDigitCodeClient1.setEnabled(false);
            mDigitCodeClient2.setEnabled(false);
            mDigitCodeClient3.setEnabled(false);
            mDigitCodeClient4.setEnabled(false);
        } else if (success != null) {
            if (getActivity()!=null && !getActivity().isFinishing())
            {
                ((ProcessusActivity)getActivity()).setResultTextWithState(getString(R.string.result_digit_none), true) ;
                ((ProcessusActivity)getActivity()).setResultTextStates(false, false, true);
            }
            // The "not found" state, from false: digit views enabled and unselected.
            mDigitCodeClient1.setSelected(false);
            mDigitCodeClient2.setSelected(false);
            mDigitCodeClient3.setSelected(false);
            mDigitCodeClient4.setSelected(false);
            mDigitCodeClient1.setEnabled(true);
            mDigitCodeClient2.setEnabled(true);
            mDigitCodeClient3.setEnabled(true);
            mDigitCodeClient4.setEnabled(true);
        } else {
            if (getActivity()!=null && !getActivity().isFinishing())
            {
                ((ProcessusActivity)getActivity()).setResultTextWithState(getString(R.string.title_result), true) ;
                ((ProcessusActivity)getActivity()).setResultTextStates(false, false, false);
            }
            // The neutral state, from null: digit views unselected and disabled.
            mDigitCodeClient1.setSelected(false);
            mDigitCodeClient2.setSelected(false);
            mDigitCodeClient3.setSelected(false);
            mDigitCodeClient4.setSelected(false);
            mDigitCodeClient1.setEnabled(false);
            mDigitCodeClient2.setEnabled(false);
            mDigitCodeClient3.setEnabled(false);
            mDigitCodeClient4.setEnabled(false);
        }
    }

    /**
     * Set each codeclient digit value from the element's codeClient
     * @param elt the element whose codeClient is displayed
     */
    protected void setDigitValues(AbstractAuditedDataProductEntity elt) {
        if(elt!=null) {
            // Strips the filter prefix by its length only when the filter code is non-blank, so
            // "70042" with filter "7" gives "0042". Digits fill the views from left to right.
            // Digits past the fourth are still added to mDigitValue but are not shown.
            String codeClientWithBalance = elt.getCodeClient();
            String codeClient = codeClientWithBalance;
            if(mFilter != null && mFilter.getCodeClient() != null && ! mFilter.getCodeClient().trim().isEmpty()) {
                codeClient = codeClientWithBalance.substring(mFilter.getCodeClient().length());
            }
            for (int index = 0; index < codeClient.length(); index++) {
                String digit = String.valueOf(codeClient.charAt(index));

                mDigitValue.add(digit);
                if (index == 0) {
                    mDigitCodeClient1.setText(digit);
                } else if (index == 1) {
                    mDigitCodeClient2.setText(digit);
                } else if (index == 2) {
                    mDigitCodeClient3.setText(digit);
                } else if (index == 3) {
                    mDigitCodeClient4.setText(digit);
                }
            }
        }
    }

    /**
     * Resets only the displayed text. Callers clear mDigitValue separately, as onEraseClick does.
     */
    protected void initDigitValuesByDefault() {
        mDigitCodeClient1.setText(getString(R.string.digit_value_by_default));
        mDigitCodeClient2.setText(getString(R.string.digit_value_by_default));
        mDigitCodeClient3.setText(getString(R.string.digit_value_by_default));
        mDigitCodeClient4.setText(getString(R.string.digit_value_by_default));
    }

    /**
     * Return a list of response beans with resetting the current response bean
     * 
     * @return a list of response beans with resetting the current response bean
     */
    private List<ResponseBean> getResetResponses() {
        // Holds a single ELEMENT response, built with false and a null value, and passed to
        // mListener on erase.
        List<ResponseBean> responseBeans = new ArrayList<>();
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.ELEMENT, null);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected EezyTraceElementFragment getFragment() {
        // Returns itself as the element fragment to the base class.
        return this;
    }
}
