/*
 * Shows one temperature control in a pager page: its stock-zone label, min/max limits and
 * tolerances, and the measured value colour-coded by conformity. The user enters a temperature on
 * a numeric pad or, for temperature-maintenance controls, toggles a defrost mode that locks the
 * pad. initOnCreateView binds the views, initOnActivityCreated attaches the pad listener, and
 * initLayoutValue fills the texts from mControl and restores any saved response. A pad entry is
 * stored in temperatureValueSelected before updateControl runs, and saveResponse parses that value
 * into a response map and resolves the resulting ControlState.
 * refreshActionTemperatureWhenBecameVisible repeats the data and layout setup when the page
 * becomes the visible one.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the refresh interface so the multi-temperature host can reload this page's record,
 * control and layout each time the page is shown.
 */
public class TemperatureFragmentDialog extends EezyTraceFragmentDialog implements MultiTemperatureDialogFragment.ActionTemperatureRefreshInterface {

    // ********************************************* //
    // ************** FIELDS ******************** //
    // ******************************************* //

    /**
     * The log.
     */
    private static final Logger mLogger = Logger.getLogger(TemperatureFragmentDialog.class);

    /**
     * The NumericPad
     */
    private NumericPad mNumericPad;

    /**
     * The temperature minimum value.
     */
    private Double mMinValueValidation;

    /**
     * The temperature maximum value.
     */
    private Double mMaxValueValidation;

    /**
     * The temperature minimum tolerance.
     */
    private Double mMinTolerance;

    /**
     * The temperature maximum tolerance.
     */
    private Double mMaxTolerance;

    /**
     * Zone stock
     */
    private TextView textViewZoneStock;

    /**
     * Temp min
     */
    private TextView textViewTempMinValue;

    /**
     * Temp max
     */
    private TextView textViewTempMaxValue;

    /**
     * Temp max tolerance
     */
    private TextView textViewMaxToleranceValue;

    /**
     * Temp min tolerance
     */
    private TextView textViewMinToleranceValue;

    /**
     * The button to toggle defrosting mode
     */
    protected TextView mDefrostingButton;

    /**
     * Define if the init controller is in defrosting mode.
     */
    protected boolean mIsInDefrostingMode = false;

    /**
     * Define if the temperature controller is on defrosting mode.
     */
    protected boolean mDefrostingModeIsEnabled = false;

    /**
     * The temperature value saved on bdd.
     */
    private String temperatureValueSelected;

    // ********************************************* //
    // *********** INITIALIZATION ****************** //
    // ******************************************* //

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_temperature_dialog;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        initLayout();
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The pad gets its listener only when a record exists and is not finished. With no record
        // yet, typed values go nowhere until refreshActionTemperatureWhenBecameVisible attaches
        // the listener.
        if (mRecord != null && !mRecord.isFinished()) {
            mNumericPad.setNumericPadListener(mNumericPadListener);
        }
    }

    /**
     * Initialize layout.
     */
    private void initLayout() {
        mNumericPad = (NumericPad) mRootView.findViewById(R.id.numericPad);

        // Zones
        textViewZoneStock = (TextView) mRootView.findViewById(R.id.textViewZoneStock);
        textViewTempMinValue = (TextView) mRootView.findViewById(R.id.textViewTempMinValue);
        textViewTempMaxValue = (TextView) mRootView.findViewById(R.id.textViewTempMaxValue);
        textViewMaxToleranceValue = (TextView) mRootView.findViewById(R.id.textViewMaxToleranceValue);
        textViewMinToleranceValue = (TextView) mRootView.findViewById(R.id.textViewMinToleranceValue);
        mDefrostingButton = (TextView) mRootView.findViewById(R.id.degivrage_btn);

        // mResult belongs to the base dialog, but setResult and the defrost listener write to it,
        // so it must be bound here before initLayoutValue runs.
        mResult = (TextView) mRootView.findViewById(R.id.textViewResult);
    }

    @Override
    protected void initLayoutValue(AbstractAuditedDataComponentEntity element) throws PlatformException {
        // The pad is reset on every (re)load, so a page refreshed by the pager starts clean; the
        // defrost branch below may disable it again.
        mNumericPad.initPad();
        if (element != null) {
            String minValue = "";
            String maxValue = "";
            String maxTolerance = "";
            String minTolerance = "";

            // Limits come from mControl, not from element, which only supplies the label. They are
            // cached in fields because setResult and saveResponse evaluate against them later. A
            // null limit is shown as just the unit, since the string stays empty.
            mMinValueValidation = mControl.getMinValue();
            if (mMinValueValidation != null) {
                minValue = String.valueOf(mMinValueValidation);
            }

            mMaxValueValidation = mControl.getMaxValue();
            if (mMaxValueValidation != null) {
                maxValue = String.valueOf(mMaxValueValidation);
            }

            mMaxTolerance = mControl.getMaxTolerance();
            if (mMaxTolerance != null) {
                maxTolerance = String.valueOf(mMaxTolerance);
            }

            mMinTolerance = mControl.getMinTolerance();
            if (mMinTolerance != null) {
                minTolerance = String.valueOf(mMinTolerance);
            }

            textViewZoneStock.setText(element.getLabel());
            textViewTempMinValue.setText(getResources().getString(R.string.temperature_result, minValue, getString(R.string.temperature_unit)));
            textViewTempMaxValue.setText(getResources().getString(R.string.temperature_result, maxValue, getString(R.string.temperature_unit)));
            textViewMaxToleranceValue.setText(getResources().getString(R.string.temperature_result, maxTolerance, getString(R.string.temperature_unit)));
            textViewMinToleranceValue.setText(getResources().getString(R.string.temperature_result, minTolerance, getString(R.string.temperature_unit)));

            // Display defrost button, in defrost or refresh mode
            EnumFormat enumFormat = mControl.getTypeControl().getFormat();
            // With a null format, the button visibility and mDefrostingModeIsEnabled keep their
            // previous values: the defaults on first load, or those set by an earlier load.
            if (enumFormat != null) {
                if (EnumFormat.isTemperatureMaintenance(enumFormat)) {
                    mDefrostingButton.setVisibility(View.VISIBLE);
                    // The button stays visible on finished or finalizing records but only gets a
                    // click listener while the record is still open.
                    if (mRecord != null && !mRecord.isFinished() && !mRecord.isBeingFinalized()) {
                        mDefrostingButton.setOnClickListener(mDefrostingClickListener);
                    }
                    mDefrostingModeIsEnabled = true;
                } else {
                    mDefrostingButton.setVisibility(View.INVISIBLE);
                    mDefrostingModeIsEnabled = false;
                }
            }
            String value = "";

            // A control without a tablet id has no stored response to restore, so the result shows
            // the empty placeholder.
            if (mControl != null && mControl.getIdOnTablet() != null) {
                // The keys "temperature" and "temperatureUnit" match the map that saveResponse
                // writes. A saved temperature takes priority: the maintenance response is only
                // consulted when no temperature response exists.
                Map tempMap = (Map) ControlHelper.getResponse(mControl, TypeResponse.EnumTypeResponse.TEMPERATURE);
                if (tempMap != null) {
                    Float temperature = (Float) tempMap.get("temperature");
                    String respUnit = (String) tempMap.get("temperatureUnit");
                    if (temperature != null) {
                        value = String.valueOf(temperature);
                    }
                    // Set result
                    setResult(value, respUnit);
                } else if (mDefrostingModeIsEnabled) {
                    Map maintenanceMap = (Map) ControlHelper.getResponse(mControl, TypeResponse.EnumTypeResponse.MAINTENANCE);
                    // Defaults to not defrosting when the control has no maintenance response.
                    Boolean defrost = false;
                    if (maintenanceMap != null) {
                        defrost = (Boolean) maintenanceMap.get("temperatureMaintenance");
                        // Passing null makes setResult show the defrost label rather than the
                        // placeholder, because defrost mode is enabled and the control has
                        // responses.
                        setResult(null, null);
                    }
                    mDefrostingButton.setSelected(defrost);
                    // mIsInDefrostingMode mirrors the button selection; the pad listener ignores
                    // input while it is true.
                    mIsInDefrostingMode = mDefrostingButton.isSelected();
                    if (mIsInDefrostingMode) {
                        mNumericPad.disableNumericPad();
                    }
                    // On a finished or finalizing record the toggle is disabled and its listener
                    // removed, so the restored defrost state cannot be changed.
                    if (mRecord != null && (mRecord.isFinished() || mRecord.isBeingFinalized())) {
                        mDefrostingButton.setEnabled(false);
                        mDefrostingButton.setOnClickListener(null);
                    }
                }
            } else {
                // Set result
                setResult(value, null);
            }
        }
    }

    // ********************************************* //
    // *********** GENERAL UTILS ****************** //
    // ******************************************* //

    /**
     * @param result The result
     */
    private void setResult(String result, String tempUnit) {

        // EMPTY_VALUE is replaced by the defrost label only when defrost mode is enabled and the
        // control already has responses; otherwise an empty result shows the placeholder.
        String value = EMPTY_VALUE;
        if (result == null || result.isEmpty()) {
            // if defrosting mode is selected for maintenance, don't display "-"
            if (mDefrostingModeIsEnabled && mControl.getResponses() != null && !mControl.getResponses().isEmpty()) {
                value = getString(R.string.actions_maintenance_degivrage);
            }
        } else {
            // The unit stored with the response is preferred; the default temperature unit is used
            // when none was saved, as with fresh pad input.
            if (tempUnit != null) {
                value = getResources().getString(R.string.temperature_result, result, tempUnit);
            } else {
                value = getResources().getString(R.string.temperature_result, result, getString(R.string.temperature_unit));
            }
        }

        mResult.setText(value);

        EnumControlState controlState;

        // The three view flags encode the outcome: selected for success (or a recorded defrost),
        // activated for a minor failure, enabled for a failure, all cleared for neutral. A "-"
        // result counts as empty.
        if (result == null || result.isEmpty() || result.equalsIgnoreCase("-")) {
            // if defrosting mode is selected for maintenance, default color
            if (mDefrostingModeIsEnabled && mControl.getResponses() != null && !mControl.getResponses().isEmpty()) {
                mResult.setSelected(true);
                mResult.setActivated(false);
                mResult.setEnabled(false);
            } else {
                mResult.setSelected(false);
                mResult.setActivated(false);
                mResult.setEnabled(false);
            }
        } else if (mControl.getConformityLevel() == null || mControl.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {
            if (ControlHelper.isSuccess(Float.valueOf(result), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance)) {
                mResult.setSelected(true);
                mResult.setActivated(false);
                mResult.setEnabled(false);
            } else {
                mResult.setSelected(false);
                mResult.setActivated(false);
                mResult.setEnabled(true);
            }
        } else if (mControl.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
            // controlState stays null when the helper throws, so the result falls through to the
            // neutral branch. For any other conformity level, none of these branches run and the
            // flags keep their previous state.
            controlState = null;

            try {
                controlState = ControlHelper.isSuccessWithNcMinor(Float.valueOf(result), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance);
            } catch (PlatformException e) {
                mLogger.error("Error during isSuccessWithNcMinor.", e);
            }

            if (controlState == EnumControlState.SUCCESS) {
                mResult.setSelected(true);
                mResult.setActivated(false);
                mResult.setEnabled(false);
            } else if (controlState == EnumControlState.FAILURE_MINOR) {
                mResult.setSelected(false);
                mResult.setActivated(true);
                mResult.setEnabled(false);
            } else if (controlState == EnumControlState.FAILURE) {
                mResult.setSelected(false);
                mResult.setActivated(false);
                mResult.setEnabled(true);
            } else {
                mResult.setSelected(false);
                mResult.setActivated(false);
                mResult.setEnabled(false);
            }
        }
    }

    /**
     * @return ControlState The response saved on bdd.
     * @throws PlatformException
     */
    @Override
    protected ControlState saveResponse() throws PlatformException {
        // temperatureValueSelected is set by the pad listener, so "3.5" becomes 3.5f here. The map
        // always records the default unit and temperatureMaintenance false, so saving a
        // temperature also records that no defrost is in progress.
        Float result = Float.valueOf(temperatureValueSelected);
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("temperature", result);
        resp.put("temperatureUnit", getString(R.string.temperature_unit));
        resp.put("temperatureMaintenance", false);
        // Runs before getControlFromRecord so that mControl is read from the record after any
        // record creation.
        this.checkIfRecordNeedToBeCreated();

        mControl = getControlFromRecord(mRecord);
        // The response is attached to the object returned by create(), and mControl is then filled
        // from it so the dialog's control reflects the saved response.
        Control controlToSave = mControl.create();

        this.updateControlWithControlResponse(ControlHelper.createOrUpdateResponse(controlToSave, null, TypeResponse.EnumTypeResponse.TEMPERATURE, resp));
        mControl.fill(controlToSave);

        // ONGOING is returned unchanged for any conformity level other than null, NC_MAJOR or
        // NC_MINOR. Under NC_MINOR, every outcome other than SUCCESS or FAILURE_MINOR is saved as
        // FAILURE, whereas setResult shows a neutral result in that case.
        ControlState state = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
        if (mControl.getConformityLevel() == null || mControl.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {
            if (ControlHelper.isSuccess(Float.valueOf(temperatureValueSelected), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance)) {
                state = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
            } else {
                state = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId());
            }
        } else if (mControl.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
            EnumControlState controlState = ControlHelper.isSuccessWithNcMinor(result.floatValue(), mMinValueValidation, mMaxValueValidation, mMinTolerance, mMaxTolerance);
            if (controlState == EnumControlState.SUCCESS) {
                state = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
            } else if (controlState == EnumControlState.FAILURE_MINOR) {
                state = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE_MINOR.getId());
            } else {
                state = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId());
            }
        }
        return state;
    }

    /**
     * Execute on record created.
     */
    @Override
    protected void onRecordCreated() {
        // Only the page whose element position matches the visible pager position adds controls
        // and re-reads its control, so off-screen pages in the pager leave their state alone.
        if (mCurrentElementPosition == mCurrentPagerPosition) {
            try {
                if (mRecord != null) {
                    // addControls returns the record to use, so the field is reassigned.
                    mRecord = RecordHelper.addControls(mRecord);
                }
                mControl = getControlFromRecord(mRecord);
            } catch (PlatformException e) {
                // On failure, mControl keeps whatever value it had before.
                mLogger.error(getActivity(), "Error while saving current Record");
            }
        }
    }

    @Override
    public void refreshActionTemperatureWhenBecameVisible(int currentPosition) {
        // The position is stored first, so onRecordCreated compares against the page now shown
        // during the data initialisation that follows.
        this.mCurrentPagerPosition = currentPosition;

        initRecordAndControlData();

        // The layout is reloaded only when a control was found; without one, the previous texts
        // stay on screen.
        if (mControl != null) {
            try {
                initLayoutValue(mElement);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while initializing layout " + e.toString());
            }
        }
        // The listener is re-attached here because initOnActivityCreated skips it when the record
        // did not exist yet.
        if (mRecord != null && !mRecord.isFinished()) {
            mNumericPad.setNumericPadListener(mNumericPadListener);
        }
    }

    @Override
    protected RecordViewBean createRecord(AbstractAuditedDataComponentEntity element, InitRecordHandler initRecordHandler) throws PlatformException {
        // A record is built only once; later calls just re-derive mControl from the existing
        // record.
        if (mRecord == null) {
            // With a record type, the new record joins the current record session; without one, it
            // is initialised with no session.
            if (mTypeRecord != null) {
                /******
                 * Initiate the new record using the current record session
                 *******/
                mRecord = RecordHelper.initRecord(mTypeRecord, element, RecordHelper.getRecordWithSession(true));
            } else {
                mRecord = RecordHelper.initRecord(mTypeRecord, element, null);
            }
            onRecordCreated();
            // The null check runs after onRecordCreated, so a failed initialisation is reported to
            // the caller as a UI_NOT_NULL PlatformException.
            if (mRecord == null) {
                throw new PlatformException(CodeException.UI_NOT_NULL, "can not create a record.");
            }
        } else {
            mControl = getControlFromRecord(mRecord);
        }

        return mRecord;
    }

    // ********************************************* //
    // ************* LISTENERS ******************* //
    // ******************************************* //

    /**
     * When you click on a number that will be saved on bdd.
     */
    private NumericPad.NumericPadListener mNumericPadListener = new NumericPad.NumericPadListener() {

        @Override
        public void onItemClick(String result) {
            try {
                // Input is ignored entirely while defrost mode is on, even though the pad is also
                // disabled then.
                if (!mIsInDefrostingMode) {
                    // The value is stored before the empty check, so an empty entry still
                    // overwrites the previous selection. The thrown exception is caught below,
                    // which skips updateControl and setResult.
                    temperatureValueSelected = result;
                    if (result == null || result.isEmpty()) {
                        throw new PlatformException(CodeException.UI_NOT_NULL, "The value can't be null or empty.");
                    }
                    // The control is updated before the display, so the colours shown match the
                    // value just handled.
                    updateControl();
                    setResult(result, null);
                }
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Problem during update control.", e);
            }
        }

        @Override
        public void onEraseClick() {
            // Erasing resets the control and shows the placeholder (or the defrost label, if
            // responses remain). It is not guarded by defrost mode.
            reInitControl();
            setResult(null, null);
        }
    };

    /**
     * When you click on defrosting mode.
     */
    private View.OnClickListener mDefrostingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the button, and the mode flag follows the new selection.
            mDefrostingButton.setSelected(!mDefrostingButton.isSelected());
            mIsInDefrostingMode = mDefrostingButton.isSelected();
            // The existing response is reset before either branch, so switching defrost on or off
            // discards any entered temperature.
            reInitControl();
            if (mDefrostingButton.isSelected()) {
                mNumericPad.disableNumericPad();

                // The defrost label and the success colour are shown before the update; if
                // updateControlWithDefrostingMode fails, the error is only logged and the display
                // stays in defrost.
                mResult.setText(getString(R.string.actions_maintenance_degivrage));
                mResult.setSelected(true);
                mResult.setActivated(false);
                mResult.setEnabled(false);
                try {
                    updateControlWithDefrostingMode();
                } catch (PlatformException e) {
                    mLogger.error(getActivity(), "Problem during update control.", e);
                }

            } else {
                // Leaving defrost re-enables the pad and shows the empty placeholder. No new
                // response is written beyond the reset above.
                mNumericPad.enableNumericPad();
                mResult.setSelected(false);
                mResult.setActivated(false);
                mResult.setEnabled(false);
                mResult.setText(EMPTY_VALUE);
            }
        }
    };

}
