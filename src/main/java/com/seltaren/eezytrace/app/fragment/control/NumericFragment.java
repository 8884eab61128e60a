/*
 * Handles a numeric-entry control. A NumericPad feeds text into mInputValue, which is sent to
 * mListener as a NUMERIC Float response and shown in the activity result bar with a state derived
 * from the min, max and tolerance limits. initOnActivityCreated reads those limits from
 * mControlViewBean, writes them to the labels, hides the block when all four are null, hooks the
 * pad only while the record is open, and restores a stored response. setResult, updateControl,
 * getUpdateResponses and reInitControl are protected so subclasses can change how values are shown
 * and sent. setResult compares against EMPTY_VALUE, which is only loaded in initOnActivityCreated.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link EezyTraceFragment} used to take in charge the process for the control numeric.
 * 
 */
public class NumericFragment extends EezyTraceFragment {

    /** represents the logger. */
    private static final Logger mLogger = Logger.getLogger(NumericFragment.class);

    /** represents the min value validation. */
    private Double mMinValueValidation;
    /** represents the max value validation. */
    private Double mMaxValueValidation;
    /** represents the max tolerance validation. */
    private Double mMaxTolerance;
    /** represents the min tolerance validation. */
    private Double mMinTolerance;
    /** represents the numeric pad. */
    private NumericPad mNumericPad;

    // Graphic Components

    /** represents the min value. */
    private TextView mMinValueTextView;
    /** represents the max value. */
    private TextView mMaxValueTextView;
    /** represents the max tolerance value. */
    private TextView mMaxToleranceTextView;
    /** represents the min tolerance value. */
    private TextView mMinToleranceTextView;
    /** represents the layout value. */
    private RelativeLayout mValueLayout;

    /** represents the empty result value. */
    protected String EMPTY_VALUE;
    /** represents the minus text. */
    protected final String MINUS = "-";

    /** represents the numeric pad listener. */
    private NumericPad.NumericPadListener mNumericPadListener = new NumericPad.NumericPadListener() {
        // The pad text is stored before sending. If updateControl throws on empty input, setResult
        // is skipped and the result bar keeps its previous text.
        @Override
        public void onItemClick(String pInput) {
            try {
                mInputValue = pInput;
                updateControl();
                setResult(pInput);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Problem during update control.", e);
            }
        }

        @Override
        public void onEraseClick() {
            // Erasing empties the input and sends a cleared NUMERIC response both before and after
            // the result bar is reset to its empty text.
            mInputValue = "";
            reInitControl();
            setResult(null);
            reInitControl();
        }
    };
    /** represents the input value. */
    protected String mInputValue = "";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_numeric;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected void initOnCreateView() {
        // Load the view objects
        mMinValueTextView = (TextView) mRootView.findViewById(R.id.minValue);
        mMaxValueTextView = (TextView) mRootView.findViewById(R.id.maxValue);
        mMaxToleranceTextView = (TextView) mRootView.findViewById(R.id.tolerance);
        mMinToleranceTextView = (TextView) mRootView.findViewById(R.id.mintolerance);
        mValueLayout = (RelativeLayout) mRootView.findViewById(R.id.valueLayout);
        mNumericPad = (NumericPad) mRootView.findViewById(R.id.numericPad);
        // The value 3 is passed as the number of digits allowed after the decimal separator.
        mNumericPad.setNbDigitAfterComa(3);
    }

    @Override
    protected void initOnActivityCreated() throws DatabaseException {
        // This resource text marks "no result"; setResult treats a value equal to it, ignoring
        // case, as empty.
        EMPTY_VALUE = getResources().getString(R.string.title_result);

        // Without the pad listener, finished records and those being finalized cannot be edited,
        // though the stored value is still displayed.
        if (mRecordViewBean != null && !mRecordViewBean.isFinished()
                && !mRecordViewBean.isBeingFinalized()) {
            mNumericPad.setNumericPadListener(mNumericPadListener);
        }

        // One label string is reused across the four blocks, and each block resets it to the
        // no-value text before filling it.
        String value = this.getResources().getString(R.string.no_value);
        if (mMaxValueTextView != null && mControlViewBean != null) {
            mMaxValueValidation = mControlViewBean.getMaxValue();
            // A NaN limit is displayed as "no value", but the field still holds NaN and is later
            // passed to ControlHelper.isSuccess.
            if (mMaxValueValidation != null && !mMaxValueValidation.isNaN()) {
                value = String.valueOf(mMaxValueValidation);
            }
            mMaxValueTextView.setText(this.getResources().getString(R.string.numeric_value_max,
                    value));
        }
        // get the min value
        if (mMinValueTextView != null && mControlViewBean != null) {
            mMinValueValidation = mControlViewBean.getMinValue();
            value = getResources().getString(R.string.no_value);
            if (mMinValueValidation != null && !mMinValueValidation.isNaN()) {
                value = String.valueOf(mMinValueValidation);
            }
            mMinValueTextView.setText(this.getResources().getString(R.string.numeric_value_min,
                    value));
        }
        // get the max value tolerated
        if (mMaxToleranceTextView != null && mControlViewBean != null) {
            mMaxTolerance = mControlViewBean.getMaxTolerance();
            value = getResources().getString(R.string.no_value);
            // The label shows the max plus the tolerance to one decimal, and Locale.US keeps a dot
            // as the separator. For example, max 10 with tolerance 2 shows "12.0". Without a max
            // the label stays "no value".
            if (mMaxTolerance != null && !mMaxTolerance.isNaN() && mMaxValueValidation != null) {
                value = String.format(Locale.US, "%.1f",
                        mMaxValueValidation.doubleValue() + mMaxTolerance.doubleValue());
            }
            mMaxToleranceTextView.setText(this.getResources().getString(R.string.numeric_value_max_with_max_tolerance,
                    value));
        }
        // get the min value tolerated
        if (mMinToleranceTextView != null && mControlViewBean != null) {
            mMinTolerance = mControlViewBean.getMinTolerance();
            value = getResources().getString(R.string.no_value);
            // The label shows the min minus the tolerance to one decimal. For example, min 5 with
            // tolerance 1.5 shows "3.5".
            if (mMinTolerance != null && !mMinTolerance.isNaN() && mMinValueValidation != null) {
                value = String.format(Locale.US, "%.1f",
                        mMinValueValidation.doubleValue() - mMinTolerance.doubleValue());
            }
            mMinToleranceTextView.setText(this.getResources().getString(R.string.numeric_value_min_with_min_tolerance,
                    value));
        }
        // The limits block is hidden only when all four values are null, so NaN values keep it
        // visible.
        if (mValueLayout != null && mMinTolerance == null && mMaxTolerance == null
                && mMaxValueValidation == null && mMinValueValidation == null) {
            mValueLayout.setVisibility(View.GONE);
        }

        // Set the the current control responses
        try {
            // affect value
            if (mControlViewBean != null && mControlViewBean.getResponses() != null
                    && !mControlViewBean.getResponses().isEmpty()) {
                // The stored NUMERIC response is cast to Float, matching the Float that
                // getUpdateResponses stores.
                Float temp =
                        (Float) ControlHelper.getResponse(mControlViewBean,
                                TypeResponse.EnumTypeResponse.NUMERIC);
                if (temp != null) {
                    // When the formatted text ends in ".0", those two characters are dropped so
                    // whole numbers show as integers. For example, "12.0" becomes "12".
                    mInputValue = FormaterHelper.getNumberToString(temp, Constants.NUMBER_OF_DIGITS);
                    if (mInputValue.endsWith(".0")) {
                        mInputValue = mInputValue.substring(0, mInputValue.length() - 2);
                    }
                    setResult(mInputValue);
                }
            } else {
                // With no stored responses the result bar shows the empty text.
                setResult(null);
            }
        } catch (PlatformException e) {
            mLogger.error("Error during set response numeric.", e);
        }
    }

    @Override
    protected String getTitleFragment() {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty() ? mControlViewBean
                .getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Permits to set the result.
     * 
     * @param pValue the value of the input.
     */
    protected void setResult(String pValue) {
        // A null value falls back to EMPTY_VALUE, so the comparisons below never see null once
        // initOnActivityCreated has run.
        String value = EMPTY_VALUE;
        if (pValue != null) {
            value = pValue;
        }

        // The text is written with state true first, and the setResultTextStates calls below then
        // set the state flags for this value.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) getActivity()).setResultTextWithState(value, true);
        }

        // A lone minus sign or the empty text cannot be parsed as a number, so all three states
        // are set to false without validating.
        if (value.equalsIgnoreCase(EMPTY_VALUE) || value.equalsIgnoreCase(MINUS)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
            }
        } else {
            Boolean isSuccess = null;
            // The text is parsed with Float.valueOf and checked against the four limits, which may
            // be null or NaN. The result picks which state triple is sent.
            isSuccess =
                    ControlHelper.isSuccess(Float.valueOf(value), mMinValueValidation,
                            mMaxValueValidation, mMinTolerance, mMaxTolerance);
            // Success sends the states true, false, true; failure differs only in the first flag.
            if (isSuccess) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextStates(true, false, true);
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
                }
            }
        }
    }

    /**
     * Permits to update the control.
     * 
     * @throws PlatformException exception.
     */
    protected void updateControl() throws PlatformException {
        // Empty input is rejected with UI_NOT_NULL, so nothing reaches the listener.
        if (mInputValue == null || mInputValue.isEmpty()) {
            throw new PlatformException(CodeException.UI_NOT_NULL, "The mInputValue can't be null or empty.");
        }
        mListener.onItemSelected(mControlViewBean, this, getUpdateResponses());
    }

    /**
     * Permits to build the response beans for update the control.
     * 
     * @return a list of response beans.
     */
    protected List<ResponseBean> getUpdateResponses() {
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        // The text is parsed as a float, so a value like "12.5" is stored as 12.5f with float
        // precision.
        ResponseBean responseBean =
                new ResponseBean(true, TypeResponse.EnumTypeResponse.NUMERIC, Float.valueOf(mInputValue));
        responseBeans.add(responseBean);
        return responseBeans;
    }

    /**
     * Permits to reinit the control.
     */
    protected void reInitControl() {
        // The false flag and null value form the cleared NUMERIC response sent when the input is
        // erased.
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.NUMERIC, null);
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
