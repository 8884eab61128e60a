/*
 * Runs a temperature control screen. The user types a reading on a numeric pad, and the fragment
 * keeps it as text in mInputValue, sends it to mListener as response beans, and shows it both on a
 * temperature widget and in the activity's result text, which is coloured by conformity. For
 * temperature-maintenance formats, a defrosting toggle disables the pad and answers with a
 * MAINTENANCE response instead of a reading. initOnActivityCreated reloads the control from the
 * database, reads its validation bounds and restores any saved TEMPERATURE or MAINTENANCE answer.
 * It needs the pad that initOnCreateView binds. setResult is the shared path that refreshes the
 * result text and its three state flags.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.app.widget.NumericTemperaturePad;
import com.seltaren.eezytrace.app.widget.TemperatureWidget;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemperatureFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(TemperatureFragment.class);

    /**
     * Placeholder result text loaded from resources in initOnActivityCreated; it is null before
     * that, so setResult must not run earlier.
     */
    protected String EMPTY_VALUE;
    /**
     * Validation bounds and tolerances copied from the control bean and passed unchanged to
     * ControlHelper in setResult.
     */
    protected Double mMinValueValidation;
    protected Double mMaxValueValidation;
    protected Double mMaxTolerance;
    protected Double mMinTolerance;
    /**
     * True while the defrosting button is selected; the pad listener and updateControl then ignore
     * typed input.
     */
    protected boolean mIsInDefrostingMode;
    /**
     * Set only when the format is temperature maintenance; it makes getUpdateResponses add
     * MAINTENANCE false and lets setResult show the defrosting text.
     */
    protected boolean mDefrostingModeIsEnabled = false;
    protected NumericPad mNumericPad;
    protected String mTempUnit;
    protected TemperatureWidget mTemperatureWidget;
    protected TextView mDefrostingButton;
    /**
     * Each pad result replaces mInputValue as a whole, then is sent to the listener, drawn on the
     * widget and written to the result text.
     */
    protected NumericPad.NumericPadListener mNumericPadListener = new NumericPad.NumericPadListener() {
                                                                    @Override
                                                                    public void onItemClick(final String result) {
                                                                        try {
                                                                            if (!mIsInDefrostingMode) {
                                                                                // Stop before changing any state when the host
                                                                                // activity is gone, because every later step needs
                                                                                // it.
                                                                                if (getActivity() == null || getActivity().isFinishing()) {
                                                                                    return;
                                                                                }
                                                                                mInputValue = result;
                                                                                // updateControl throws PlatformException for empty
                                                                                // input; the catch below only logs it, so the widget
                                                                                // and text are then left unchanged.
                                                                                updateControl();

                                                                                // update temperature representation.
                                                                                final Handler handler = new Handler();
                                                                                final Runnable r = new Runnable() {
                                                                                    public void run() {
                                                                                        mTemperatureWidget.updateTemperatureIndicator(Double.parseDouble(result), mTempUnit);
                                                                                    }
                                                                                };
                                                                                // The widget redraw is posted 200 ms later on a
                                                                                // Handler tied to the calling thread's looper, after
                                                                                // the listener and result text have been updated.
                                                                                handler.postDelayed(r, 200);

                                                                                // update textview.
                                                                                setResult(result, null);
                                                                            }
                                                                        } catch (final PlatformException e) {
                                                                            mLogger.error(getActivity(), "Problem during update control.", e);
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onEraseClick() {
                                                                        // Erase clears input, widget, stored answer and
                                                                        // result text, whether or not defrosting is
                                                                        // selected.
                                                                        reInit();
                                                                    }

                                                                    ;
                                                                };


    protected String mInputValue = "";
    /**
     * Toggles defrosting. Both directions first clear the input and send a TEMPERATURE reset, so a
     * typed reading never coexists with a defrost answer.
     */
    private View.OnClickListener mDefrostingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDefrostingButton.setSelected(!mDefrostingButton.isSelected());
            mIsInDefrostingMode = mDefrostingButton.isSelected();
            mInputValue = "";
            reInitControl();
            if (mDefrostingButton.isSelected()) {
                mNumericPad.disableNumericPad();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.actions_maintenance_degivrage), true);
                    ((ProcessusActivity) getActivity()).setResultTextStates(true, false, false);
                }

                // Only MAINTENANCE true is sent here, with no range check; the TEMPERATURE reset
                // was already sent by reInitControl above.
                mListener.onItemSelected(mControlViewBean, TemperatureFragment.this, getDefrostingResponse());

            } else {
                // Leaving defrosting also marks the MAINTENANCE answer unset. The
                // result text returns to empty with neutral states.
                List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
                responseBeans.add(new ResponseBean(false, TypeResponse.EnumTypeResponse.MAINTENANCE, null));
                mListener.onItemSelected(mControlViewBean, TemperatureFragment.this, responseBeans);
                mNumericPad.enableNumericPad();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextWithState(EMPTY_VALUE, true);
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
                }
                // With mInputValue now empty, setResult shows EMPTY_VALUE and clears all three
                // state flags.
                setResult(null, null);
            }
        }
    };

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_temperature;
    }

    @Override
    protected void initOnCreateView() {
        // The cast requires the view at numericPad to be a NumericTemperaturePad; any other
        // NumericPad type there throws ClassCastException.
        mNumericPad = (NumericTemperaturePad) mRootView.findViewById(R.id.numericPad);

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Registers the pad listener only for an editable record, so finished screens ignore key
        // presses.
        setListnerInNumericPad();

        EMPTY_VALUE = getResources().getString(R.string.title_result);
        mTempUnit = getResources().getString(R.string.temperature_unit);
        if (mControlViewBean != null) {
            // Refreshes the bean from the database by its tablet id, so the responses restored
            // below match what was last saved.
            mControlViewBean.fill(ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()));
            mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
            String label = "";
            // The label comes from the record's joined element and stays empty when there is none;
            // it is shown on the widget and in the product info row.
            if (mRecordViewBean != null && mRecordViewBean.getJoinedElement() != null) {
                label = mRecordViewBean.getJoinedElement().getLabel();
            }
            mTemperatureWidget = new TemperatureWidget(getActivity(), mRootView, mControlViewBean, label);
            mTemperatureWidget.init();
            // The indicator starts blank; it is redrawn below only when a saved temperature
            // exists.
            mTemperatureWidget.clearTemperatureIndicator();

            mMaxValueValidation = mControlViewBean.getMaxValue();
            mMinValueValidation = mControlViewBean.getMinValue();
            mMaxTolerance = mControlViewBean.getMaxTolerance();
            mMinTolerance = mControlViewBean.getMinTolerance();

            // The product info row is shown only for a non-empty label, and only when the layout
            // contains that row.
            if (label != null && label.length() > 0 && mRootView.findViewById(R.id.productInfoLayout) != null) {
                mRootView.findViewById(R.id.productInfoLayout).setVisibility(View.VISIBLE);
                TextView productCategory = (TextView) mRootView.findViewById(R.id.productInfo_text);
                productCategory.setText(label);
            } else {
                if (mRootView.findViewById(R.id.productInfoLayout) != null) {
                    mRootView.findViewById(R.id.productInfoLayout).setVisibility(View.GONE);
                }
            }


            EnumFormat enumFormat = mControlViewBean.getTypeControl().getFormat();

            if (enumFormat != null)

            {
                // Maintenance formats show the defrosting button, stretch the widget to fill its
                // parent and switch the pad to its small-display layout.
                if (EnumFormat.isTemperatureMaintenance(enumFormat)) {
                    mDefrostingButton = (TextView) mRootView.findViewById(R.id.degivrage_btn);
                    mRootView.findViewById(R.id.degivrage_btn_layout).setVisibility(View.VISIBLE);
                    if (mTemperatureWidget != null) {
                        RelativeLayout mTemperatureWidgetLayout = (RelativeLayout) mRootView.findViewById(R.id.temperature_widget);
                        mTemperatureWidgetLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    mDefrostingButton.setVisibility(View.VISIBLE);
                    mNumericPad.initLayoutAdaptersForSmallDisplay();
                    // A missing, finished or finalizing record gets a visible but inert button.
                    if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
                        // do not register click on disabled mode view or if fragment is finished / in finalization.
                    } else {
                        mDefrostingButton.setOnClickListener(mDefrostingClickListener);
                    }
                    mDefrostingModeIsEnabled = true;
                } else {
                    mDefrostingModeIsEnabled = false;
                    mRootView.findViewById(R.id.degivrage_btn_layout).setVisibility(View.GONE);
                }
            }

            try {
                // Restore priority: a saved TEMPERATURE answer wins; a saved defrost is shown only
                // when no temperature exists and defrosting is enabled.
                if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                    final Map tempMap = getControlResponseWithType();
                    if (tempMap != null)

                    {

                        final Number respTemperature = (Number) tempMap.get("temperature");
                        // The unit saved with the response replaces the resource unit, so the text
                        // shows the unit the reading was taken in.
                        mTempUnit = (String) tempMap.get("temperatureUnit");
                        mInputValue = FormaterHelper.getNumberToString( respTemperature, Constants.TEMPERATURE_NUMBER_OF_DIGITS );

                        // Whole numbers lose their trailing zero: "12.0" becomes "12", while
                        // "12.5" stays as it is.
                        if(mInputValue.endsWith(".0")){
                            mInputValue = mInputValue.substring(0,mInputValue.length()-2);
                        }

                        if (mInputValue != null) {
                            mTemperatureWidget.updateTemperatureIndicator( Double.parseDouble( mInputValue ), mTempUnit);
                            setResult( mInputValue, null );
                        }
                    } else if (mDefrostingModeIsEnabled) {
                        // A defrost was saved, so the button is restored as selected.
                        mDefrostingButton.setSelected(true);
                        if (mRecordViewBean != null && (mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized())) {
                            // disable click in temperature maintenance mode.
                            mDefrostingButton.setEnabled(false);
                            mDefrostingButton.setOnClickListener(null);
                        }

                        // maintenance stays null when no MAINTENANCE response exists, and
                        // setResult then shows EMPTY_VALUE; any saved Boolean, even false, shows
                        // the defrosting text.
                        Boolean maintenance = null;
                        final Map boolMap = (Map) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.MAINTENANCE);
                        if (boolMap != null) {
                            maintenance = (Boolean) boolMap.get("temperatureMaintenance");
                        }

                        setResult(null, maintenance);
                    }
                } else {
                    // With no responses at all, the result is empty and the states are neutral.
                    setResult(null, null);
                }
            } catch (final PlatformException e)

            {
                mLogger.error("Error during set response temperature.", e);
            }

        } else

        {
            // Without a control bean only an error is logged; the widget, bounds and EMPTY_VALUE
            // are left unset.
            mLogger.error(getActivity(), "Error during init Control ");
        }
    }

    /**
     * Returns the saved TEMPERATURE answer as a map with the keys "temperature" and
     * "temperatureUnit", the same keys getUpdateResponses writes.
     */
    public Map getControlResponseWithType() throws PlatformException {
        return (Map) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.TEMPERATURE);
    }

    @Override
    protected String getTitleFragment() {
        // Assumes mControlViewBean and its type control are non-null.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // Subtitle priority: a non-blank type-control subtitle, then the joined element's label
        // (which may itself be empty), then the generic temperature title.
        if (mControlViewBean != null && mControlViewBean.getTypeControl() != null
            && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
            return mControlViewBean.getTypeControl().getSubtitle();
        }

        String label = "";
        if (mRecordViewBean != null && mRecordViewBean.getJoinedElement() != null) {
            label = mRecordViewBean.getJoinedElement().getLabel();
        } else {
            label = getString(R.string.temperature_title);
        }


        return label;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * mInputValue is cleared before setResult runs, so setResult sees empty input and clears every
     * state flag.
     */
    protected void reInit() {
        mInputValue = "";
        mTemperatureWidget.clearTemperatureIndicator();
        reInitControl();
        setResult(null, null);
    }


    /**
     * Float.valueOf throws NumberFormatException on non-numeric text; setResult calls this only
     * after excluding empty input and a lone "-".
     */
    protected Float getValue() {
        return Float.valueOf(mInputValue);
    }

    /**
     * The displayed text comes from result and maintenance, but the state flags come from
     * mInputValue. The flags are ordered success, minor failure, failure.
     */
    protected void setResult(final String result, Boolean maintenance) {

        String value = EMPTY_VALUE;
        if (result != null) {
            value = getResources().getString(R.string.temperature_result, result, mTempUnit);
        } else if (mDefrostingModeIsEnabled && maintenance != null) {
            value = getString(R.string.actions_maintenance_degivrage);
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) getActivity()).setResultTextWithState(value, true);
        }

        final String MINUS = "-";
        // A lone "-" is a negative number still being typed, so it is treated like empty input and
        // gets neutral states.
        if (!mInputValue.isEmpty() && !mInputValue.equalsIgnoreCase(MINUS)) {

            // NC_MAJOR is pass or fail only: in range gives the success flag, anything else gives
            // the failure flag.
            if (mControlViewBean.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {

                // Example: a value of 5 is judged against the bean's bounds and tolerances by
                // ControlHelper.isSuccess.
                if (ControlHelper.isSuccess(getValue(), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance)) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(true, false, false);
                } else {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
                }

            } else if (mControlViewBean.getConformityLevel() == EnumConformityLevel.NC_MINOR) {

                // controlState stays null when the helper throws, and the final else then shows
                // neutral states.
                EnumControlState controlState = null;

                try {
                    controlState = ControlHelper.isSuccessWithNcMinor(getValue(), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance);

                } catch (final PlatformException e) {
                    mLogger.error("Error during isSuccessWithNcMinor.", e);
                }

                if (controlState == EnumControlState.SUCCESS) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(true, false, false);
                } else if (controlState == EnumControlState.FAILURE_MINOR) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, true, false);
                } else if (controlState == EnumControlState.FAILURE) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
                } else {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
                }
            }

        } else {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
        }
    }

    /**
     * Precondition: mInputValue must be non-empty, otherwise a PlatformException with UI_NOT_NULL
     * is thrown. Nothing is sent while defrosting or when the activity is gone.
     */
    protected void updateControl() throws PlatformException {
        if (mInputValue == null || mInputValue.isEmpty()) {
            throw new PlatformException(CodeException.UI_NOT_NULL, "The mInputValue can't be null or empty.");
        }

        if (!mIsInDefrostingMode) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            } else {
                mListener.onItemSelected(mControlViewBean, TemperatureFragment.this, getUpdateResponses());
            }

        }

    }

    /**
     * Example: an input of "-18" gives a TEMPERATURE bean holding temperature -18.0 and the
     * resource unit; the unit is left out when the activity is gone.
     */
    protected List<ResponseBean> getUpdateResponses() {
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        Float result = Float.valueOf(mInputValue);

        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("temperature", result);
        if (getActivity() == null || getActivity().isFinishing()) {
            //Nothing
        } else {
            resp.put("temperatureUnit", getString(R.string.temperature_unit));
        }

        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.TEMPERATURE, resp);
        responseBeans.add(responseBean);

        if (mDefrostingModeIsEnabled) {
            // MAINTENANCE false marks this answer as a reading rather than a defrost, which
            // replaces an earlier defrost answer.
            responseBeans.add(new ResponseBean(true, TypeResponse.EnumTypeResponse.MAINTENANCE, false));
        }
        return responseBeans;
    }

    /**
     * Sends the unanswered responses to the listener without touching the widget or the result
     * text.
     */
    protected void reInitControl() {
        mListener.onItemSelected(mControlViewBean, this, getResetResponses());
    }

    /**
     * Marks TEMPERATURE unanswered with a null value; subclasses append their own beans to this
     * list.
     */
    protected List<ResponseBean> getResetResponses() {
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.TEMPERATURE, null);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    protected void setListnerInNumericPad() {
        if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
            //DO NOTHING
        } else {
            mNumericPad.setNumericPadListener(mNumericPadListener);
        }
    }

    /**
     * Do not check ranges conformity.
     *
     * @return the maintenance response.
     */
    private List<ResponseBean> getDefrostingResponse() {
        // The bean carries the value true, which initOnActivityCreated later reads back through
        // the "temperatureMaintenance" key.
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(new ResponseBean(true, TypeResponse.EnumTypeResponse.MAINTENANCE, true));
        return responseBeans;
    }

}
