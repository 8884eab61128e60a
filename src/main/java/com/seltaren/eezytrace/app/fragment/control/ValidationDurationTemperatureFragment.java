/*
 * Shows a duration validation control: a start reading and a stop reading, each with a
 * temperature, a clock time and a conformity flag, plus the measured duration compared with a
 * defined time and tolerance. initOnCreateView binds the views, and initOnActivityCreated uses
 * them afterwards, so it depends on that binding having run first. initOnActivityCreated loads the
 * record from the session and the control from the database, fills the labels, then calls
 * initControl and setResult to colour the panels and push the state text to the hosting
 * ProcessusActivity. initControl also sets mResultHourNegative, and the init step sets mStayTime;
 * the footer click listener later reads both to choose its refusal message.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.ValidationDurationHelper;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordCategory;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.seltaren.eezytrace.common.enums.EnumControlState.FAILURE;
import static com.seltaren.eezytrace.common.enums.EnumControlState.FAILURE_MINOR;
import static com.seltaren.eezytrace.common.enums.EnumControlState.ONGOING;
import static com.seltaren.eezytrace.common.enums.EnumControlState.SUCCESS;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_RESULT_CONFORMITY;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_RESULT_HOUR;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_START_CONFORMITY;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_STOP_CONFORMITY;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_STOP_HOUR;
import static com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse.VALIDATION_STOP_TEMPERATURE;

/**
 * Screen for one control whose type records a start and a stop validation reading; it expects its
 * host activity to be a ProcessusActivity, since several methods cast to it.
 */
public class ValidationDurationTemperatureFragment extends EezyTraceFragment {

    /**
     * Logger
     */
    private static final Logger mLogger = Logger.getLogger(ValidationDurationTemperatureFragment.class);
    /**
     * Start-side views, tinted and enabled by setStartControlUI according to the start conformity
     * response.
     */
    private ImageView mStartIcon;
    private LinearLayout mStartLayout;
    private ImageView mStopIcon;
    private LinearLayout mStopLayout;
    private TextView mStartTemp;
    private TextView mStartHour;
    private TextView mStopTemp;
    private TextView mStopHour;
    /**
     * Shows the control's defined time, which the bean stores in seconds and which is converted to
     * minutes before formatting.
     */
    private TextView mDefinedTime;
    private TextView mTolDefinedTime;
    private LinearLayout mComplianceLayout;
    private ImageView mChronoIcon;
    /**
     * Shows the measured duration from the result-hour response, or a default text when that
     * response is absent.
     */
    private TextView mCalculTime;
    private LinearLayout mDescriptionLayout;
    private TextView mDescriptionTypeControl;
    /**
     * Explains why the record cannot be closed yet; it is only written while the record is neither
     * finished nor being finalized.
     */
    private TextView mOnGoingInformation;
    private TextView mStartTime;
    private TextView mStopTime;
    /**
     * Null until computed; set only when responses exist, the record is open and the duration is
     * not negative, then read by the footer click listener.
     */
    private Boolean mStayTime;
    /**
     * Set by initControl only when a result-hour response exists; true when that value is below
     * zero, and it takes precedence over mStayTime in both messages.
     */
    private Boolean mResultHourNegative;
    ///Duration
    RecordHelper.DurationAuto durationAuto;

    /**
     * Category id of the record type; it decides whether min and max are shown as start and stop
     * or swapped, and which refusal text is used.
     */
    private Long mTypeRecordCategory;

    /**
     * Get layout resource id.
     *
     * @return layout resource id
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_validation_duration_temperature;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /**
     * Initialisations atypique à la création de la vue dans le onCreate.
     *
     * @throws PlatformException PlatformException
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
        // Each cast assumes the layout declares that id with this widget type; a mismatch fails
        // here with a ClassCastException.
        mStartIcon = (ImageView) mRootView.findViewById(R.id.startIcon);
        mStartLayout = (LinearLayout) mRootView.findViewById(R.id.startLayout);
        mStartTemp = (TextView) mRootView.findViewById(R.id.startTemp);
        mStartHour = (TextView) mRootView.findViewById(R.id.startHour);
        mStartTime = (TextView) mRootView.findViewById(R.id.startTime);
        mStopIcon = (ImageView) mRootView.findViewById(R.id.stopIcon);
        mStopLayout = (LinearLayout) mRootView.findViewById(R.id.stopLayout);
        mStopTemp = (TextView) mRootView.findViewById(R.id.stopTemp);
        mStopHour = (TextView) mRootView.findViewById(R.id.stopHour);
        mStopTime = (TextView) mRootView.findViewById(R.id.stopTime);
        mChronoIcon = (ImageView) mRootView.findViewById(R.id.chronoIcon);
        mComplianceLayout = (LinearLayout) mRootView.findViewById(R.id.complianceLayout);
        mCalculTime = (TextView) mRootView.findViewById(R.id.calculTime);
        mDefinedTime = (TextView) mRootView.findViewById(R.id.definedTime);
        mTolDefinedTime = (TextView) mRootView.findViewById(R.id.tolTime);
        mOnGoingInformation = (TextView) mRootView.findViewById(R.id.onGoingInformation);
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
    }

    /**
     * Initialisations atypique à la création de la vue dans le onActivityCreated.
     *
     * @throws PlatformException PlatformException
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // The record comes from the session; if it is null, the whole display block below is
        // skipped and only the description and the control refresh run.
        mRecordViewBean = RecordHelper.getRecordWithSession(true);

        // The result text starts as "on going" and is only replaced by setResult for the four
        // states it handles; the isFinishing check avoids touching an activity that is closing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) this.getActivity()).setResultTextWithState(getString(R.string.value_on_going), true);
        }
        try {
            // Refreshes the bean from the stored control row identified by its tablet id; on a
            // DatabaseException the error is only logged and the bean keeps whatever it held
            // before.
            mControlViewBean.fill(ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()));
        } catch (DatabaseException e) {
            mLogger.error("Error during search user", e);
        }

        // The control type is reloaded by id only to read its description, and the description
        // panel is shown only for non-blank text.
        TypeControl mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
        if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(mTypeControl.getDescription());
        }

        if (mRecordViewBean != null) {
            // Control time is in seconds; for example 5400 becomes 90 minutes before
            // getHourFromMinutes formats it.
            Long secondsControlTime = mControlViewBean.getControlTime();
            if (secondsControlTime!=null){
                String definedTime = FormaterHelper.getHourFromMinutes(getActivity().getApplicationContext(), FormaterHelper.getMinutesFromSeconds(secondsControlTime));
                mDefinedTime.setText(getString(R.string.duration_value_defined, definedTime));
            }
            // Tolerance uses the same seconds-to-minutes conversion, and its label stays unset
            // when the bean has no tolerance.
            Long tolControlTime = mControlViewBean.getToleranceControlTime();
            if (tolControlTime!=null){
                String definedTime = FormaterHelper.getHourFromMinutes(getActivity().getApplicationContext(), FormaterHelper.getMinutesFromSeconds(tolControlTime));
                mTolDefinedTime.setText(getString(R.string.tolerance_duration_value_defined, definedTime));
            }
            // Min and max values serve as the temperature bounds for start and stop, and their
            // role depends on the category.
            Double startTemperature = mControlViewBean.getMinValue();
            Double stopTemperature = mControlViewBean.getMaxValue();

            mTypeRecordCategory = mRecordViewBean.getTypeRecord().getCategory();
            if (mTypeRecordCategory != null) {
                // For RR, start is labelled with the min and stop with the max; RT reverses the
                // labels, and any other category leaves both labels unset.
                if (mTypeRecordCategory == EnumTypeRecordCategory.RR.getId()) {
                    if (startTemperature != null) {
                        mStartTime.setText(getString(R.string.duration_value_min, startTemperature));
                    }
                    if (stopTemperature != null) {
                        mStopTime.setText(getString(R.string.duration_value_max, stopTemperature));
                    }
                } else if (mTypeRecordCategory == EnumTypeRecordCategory.RT.getId()) {
                    if (startTemperature != null) {
                        mStartTime.setText(getString(R.string.duration_value_max, startTemperature));
                    }
                    if (stopTemperature != null) {
                        mStopTime.setText(getString(R.string.duration_value_min, stopTemperature));
                    }
                }
            }

            // With recorded responses, initControl fills the readings; with none, all three panels
            // are passed null and shown greyed and disabled.
            if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                initControl();
                // only while the record is neither finished nor being finalized
                if (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
                    // A negative measured duration is reported before any remaining-time check, so
                    // mStayTime stays null in that case.
                    if (mResultHourNegative != null && mResultHourNegative) {
                        mOnGoingInformation.setText(R.string.impossible_close_record_duration_negative);
                    } else {
                        // The control is read again from the database so that stayTimeToFinish
                        // works on the stored row rather than on the view bean.
                        Control control = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet());
                        mStayTime = ValidationDurationHelper.stayTimeToFinish(control);
                        if (mStayTime != null && mStayTime && mTypeRecordCategory != null) {
                            if (mTypeRecordCategory == EnumTypeRecordCategory.RR.getId()) {
                                // Both categories put the control's max value into the message; if
                                // the category is neither RR nor RT, nothing is written.
                                mOnGoingInformation.setText(getString(R.string.impossible_close_record_duration_rr, mControlViewBean.getMaxValue()));
                            } else if (mTypeRecordCategory == EnumTypeRecordCategory.RT.getId()) {
                                mOnGoingInformation.setText(getString(R.string.impossible_close_record_duration_rt, mControlViewBean.getMaxValue()));
                            }
                        }
                    }
                }
            } else {
                this.setStartControlUI(null);
                this.setStopControlUI(null);
                this.setResultUI(null);
            }
            // Runs whether or not responses exist, so the result text always reflects the bean's
            // stored state.
            setResult();

        }

    }

    /**
     * Get title fragment.
     *
     * @return title fragment
     * @throws PlatformException PlatformException
     */
    @Override
    protected String getTitleFragment() throws PlatformException {
        // A type record held in the session takes priority; the record bean's type is only the
        // fallback.
        TypeRecord typeRecord;
        if (SessionApplication.getInstance().getTypeRecord() != null) {
            typeRecord = SessionApplication.getInstance().getTypeRecord();
        } else {
            typeRecord = mRecordViewBean.getTypeRecord();
        }

        return typeRecord.getName();
    }

    /**
     * Get subtitle fragment.
     *
     * @return subtitle fragment
     * @throws PlatformException PlatformException
     */
    @Override
    protected String getSubtitleFragment() throws PlatformException {


        // Returns null when the bean, its type or the subtitle is missing, or when the subtitle is
        // blank, so no empty subtitle is shown.
        return (mControlViewBean != null
                && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty())
                ? mControlViewBean.getTypeControl().getSubtitle() : null;
    }

    /**
     * On affiche la FooterBar ici.
     *
     * @return affichage de la FooterBar
     */
    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Click on unfinished passage obligatory controls
     */
    @Override
    public View.OnClickListener getUnfinishedObligatoryControlsClickListener() {

        // The toast follows the same priority as the on-screen message: negative duration first,
        // then remaining stay time by category, otherwise the generic refusal; when mStayTime is
        // true but the category is neither RR nor RT, no toast appears.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResultHourNegative != null && mResultHourNegative) {
                    Toast.makeText(getActivity(), getString(R.string.impossible_close_record_duration_negative), Toast.LENGTH_LONG).show();
                } else if (mStayTime != null && mStayTime) {
                    if (mTypeRecordCategory == EnumTypeRecordCategory.RR.getId()) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.impossible_close_record_duration_rr, mControlViewBean.getMaxValue()), Toast.LENGTH_LONG).show();
                    } else if (mTypeRecordCategory == EnumTypeRecordCategory.RT.getId()) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.impossible_close_record_duration_rt, mControlViewBean.getMaxValue()), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.footer_button_terminate_impossible), Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    /**
     * Maps the control's stored state to the activity's result text and its three state flags.
     */
    private void setResult() throws PlatformException {
        // SUCCESS only changes the text and leaves the flags as they are.
        if (EnumControlState.SUCCESS.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) this.getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);
            }

        } else if (EnumControlState.FAILURE.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) this.getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);
                ((ProcessusActivity) this.getActivity()).setResultTextStates(false, false, true);
            }


        } else if (EnumControlState.FAILURE_MINOR.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) this.getActivity()).setResultTextWithState(getString(R.string.value_non_conforme_minor), true);
                ((ProcessusActivity) this.getActivity()).setResultTextStates(false, true, true);
            }


        } else if (EnumControlState.ONGOING.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {

            // ONGOING shows the non-conforming text with all three flags false; any state outside
            // these four keeps the initial "on going" text.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) this.getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);
                ((ProcessusActivity) this.getActivity()).setResultTextStates(false, false, false);
            }

        }
    }

    /**
     * Three-way display: null means not answered (disabled, grey text, default tint); false means
     * enabled with the KO tint; true means selected, disabled, with the OK tint.
     */
    private void setStartControlUI(Boolean conformity) {


        if (conformity == null) {
            mStartLayout.setEnabled(false);
            mStartLayout.setSelected(false);
            mStartTemp.setTextColor(getResources().getColor(R.color.eezyGrayLight));
            mStartHour.setTextColor(getResources().getColor(R.color.eezyGrayLight));
            mStartIcon.setColorFilter(getResources().getColor(R.color.fragment_result_default));
        } else if (!conformity) {
            mStartLayout.setEnabled(true);
            mStartLayout.setSelected(false);
            mStartTemp.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStartHour.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStartIcon.setColorFilter(getResources().getColor(R.color.fragment_result_KO));
        } else {
            mStartLayout.setSelected(true);
            mStartLayout.setEnabled(false);
            mStartTemp.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStartHour.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStartIcon.setColorFilter(getResources().getColor(R.color.fragment_result_OK));
        }
    }

    /**
     * Same three-way rule as setStartControlUI, applied to the stop panel.
     */
    private void setStopControlUI(Boolean conformity) {


        if (conformity == null) {
            mStopLayout.setEnabled(false);
            mStopLayout.setSelected(false);
            mStopTemp.setTextColor(getResources().getColor(R.color.eezyGrayLight));
            mStopHour.setTextColor(getResources().getColor(R.color.eezyGrayLight));
            mStopIcon.setColorFilter(getResources().getColor(R.color.fragment_result_default));

        } else if (!conformity) {
            mStopLayout.setEnabled(true);
            mStopLayout.setSelected(false);
            mStopTemp.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStopHour.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStopIcon.setColorFilter(getResources().getColor(R.color.fragment_result_KO));
        } else {
            mStopLayout.setSelected(true);
            mStopLayout.setEnabled(false);
            mStopTemp.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStopHour.setTextColor(getResources().getColor(R.color.eezyBlack));
            mStopIcon.setColorFilter(getResources().getColor(R.color.fragment_result_OK));
        }
    }


    /**
     * Null greys the panel out, and FAILURE_MINOR is the only state that sets it activated, with
     * an orange tint; a state other than the four handled ones leaves the panel as it was.
     */
    private void setResultUI(EnumControlState controlState) {

        if (controlState == null) {
            mComplianceLayout.setSelected(false);
            mComplianceLayout.setEnabled(false);
            mCalculTime.setTextColor(getResources().getColor(R.color.eezyGrayLight));
            mChronoIcon.setColorFilter(getResources().getColor(R.color.fragment_result_default));
        } else if (EnumControlState.SUCCESS.equals(controlState)) {
            mComplianceLayout.setSelected(true);
            mComplianceLayout.setEnabled(false);
            mComplianceLayout.setActivated(false);
            mCalculTime.setTextColor(getResources().getColor(R.color.eezyBlack));
            mChronoIcon.setColorFilter(getResources().getColor(R.color.fragment_result_OK));
        } else if (EnumControlState.FAILURE_MINOR.equals(controlState)) {
            mComplianceLayout.setSelected(false);
            mComplianceLayout.setEnabled(true);
            mComplianceLayout.setActivated(true);
            mCalculTime.setTextColor(getResources().getColor(R.color.eezyBlack));
            mChronoIcon.setColorFilter(getResources().getColor(R.color.ORANGE));
        } else if (EnumControlState.FAILURE.equals(controlState)) {
            mComplianceLayout.setSelected(false);
            mComplianceLayout.setEnabled(true);
            mComplianceLayout.setActivated(false);
            mCalculTime.setTextColor(getResources().getColor(R.color.eezyBlack));
            mChronoIcon.setColorFilter(getResources().getColor(R.color.fragment_result_KO));
        }
    }

    /**
     * Reads each typed response from the bean and writes it to the view; any missing response
     * shows its default string instead of clearing the view.
     */
    private void initControl() throws PlatformException {

        //values start
        Map resp = (Map) ControlHelper.getResponse(mControlViewBean, VALIDATION_START_TEMPERATURE);
        if (resp != null) {
            // The response map is expected to hold a Float under "temperature" and a String under
            // "temperatureUnit"; other types fail on these casts.
            Float temperature = (Float) resp.get("temperature");
            String temperatureUnit = (String) resp.get("temperatureUnit");
            mStartTemp.setText(getString(R.string.duration_temperature_result, temperatureUnit, temperature));
        } else {
            mStartTemp.setText(getString(R.string.duration_temperature_result_default));
        }

        Date startDate = null;
        resp = (Map<String, Object>) ControlHelper.getResponse(mControlViewBean, VALIDATION_START_HOUR);
        if (resp != null) {
            // validationHour is treated as minutes and truncated by longValue; for example 510.7
            // becomes 510 before it is formatted as a local time.
            Float startHour = (Float) resp.get("validationHour");
            if (startHour != null) {
                long result = (long) (startHour.longValue());
                mStartHour.setText(getString(R.string.duration_hour_result, FormaterHelper.getLocalTimeFromMinutes(getActivity().getApplicationContext(), result)));
            } else {
                mStartHour.setText(getString(R.string.duration_hour_result_default));
            }
            // The date is taken whenever the hour response exists, even if its hour value is null,
            // so the day gap below can still be computed.
            startDate = (Date) resp.get("validationDate");
        }

        // A missing conformity response yields null, which setStartControlUI shows as not
        // answered.
        Boolean startConformity = (Boolean) ControlHelper.getResponse(mControlViewBean, VALIDATION_START_CONFORMITY);
        this.setStartControlUI(startConformity);

        //values stop
        resp = (Map) ControlHelper.getResponse(mControlViewBean, VALIDATION_STOP_TEMPERATURE);
        if (resp != null) {
            Float temperature = (Float) resp.get("temperature");
            String temperatureUnit = (String) resp.get("temperatureUnit");
            mStopTemp.setText(getString(R.string.duration_temperature_result, temperatureUnit, temperature));
        } else {
            mStopTemp.setText(getString(R.string.duration_temperature_result_default));
        }

        Date stopDate = null;
        resp = (Map<String, Object>) ControlHelper.getResponse(mControlViewBean, VALIDATION_STOP_HOUR);
        if (resp != null) {
            Float stopHour = (Float) resp.get("validationHour");
            if (stopHour != null) {
                long result = (long) (stopHour.longValue());
                mStopHour.setText(getString(R.string.duration_hour_result, FormaterHelper.getLocalTimeFromMinutes(getActivity().getApplicationContext(), result)));
            } else {
                mStopHour.setText(getString(R.string.duration_hour_result_default));
            }
            stopDate = (Date) resp.get("validationDate");
        }

        //gestion interval de date
        if (startDate != null && stopDate != null) {
            // Both dates go through the same helper with a zero-minute offset, and the difference
            // is in milliseconds.
            final Calendar calendarStop = FormaterHelper.getCalendarFromDateAndMinutes(stopDate, 0);
            final Calendar calendarStart = FormaterHelper.getCalendarFromDateAndMinutes(startDate, 0);
            // TimeUnit conversion truncates: 47 hours gives 1 day and 23 hours gives 0, so the
            // suffix is appended only when stop is at least a full day after start; a negative gap
            // appends nothing.
            long days = TimeUnit.DAYS.convert(calendarStop.getTimeInMillis() - calendarStart.getTimeInMillis(), TimeUnit.MILLISECONDS);
            if (days >= 1) {
                mStopHour.append("  " + getString(R.string.duration_add_day, (int) days));
            }
        }


        Boolean stopConformity = (Boolean) ControlHelper.getResponse(mControlViewBean, VALIDATION_STOP_CONFORMITY);
        this.setStopControlUI(stopConformity);


        // The result value is passed to getHourFromMinutes, so it is a count of minutes despite
        // its key name.
        Float resultHour = (Float) ControlHelper.getResponse(mControlViewBean, VALIDATION_RESULT_HOUR);
        if (resultHour != null) {
            mCalculTime.setText(getString(R.string.duration_value_defined, FormaterHelper.getHourFromMinutes(getActivity(), resultHour.longValue())));
            // Left untouched when the response is missing, so it keeps its previous value, which
            // is null on first display.
            mResultHourNegative = resultHour < 0f;
        } else {
            mCalculTime.setText(getString(R.string.duration_value_defined_default));
        }


        Boolean resultConformity = (Boolean) ControlHelper.getResponse(mControlViewBean, VALIDATION_RESULT_CONFORMITY);
        // Without a result conformity the result panel is greyed, whatever the measured duration.
        if (resultConformity == null) {
            this.setResultUI(null);
        } else {
            // While the control is ONGOING, the panel state is derived locally instead of from the
            // stored state.
            if (ONGOING.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {
                if (resultHour != null) {
                    if (mControlViewBean.getToleranceControlTime() != null) {
                        // Minutes become seconds to match the control time; for example 90.5
                        // minutes gives 5430 seconds, and a missing tolerance is passed as 0.
                        durationAuto = new RecordHelper.DurationAuto(mControlViewBean.getControlTime(), ((long) (resultHour * 60)), mControlViewBean.getToleranceControlTime());
                    } else {
                        durationAuto = new RecordHelper.DurationAuto(mControlViewBean.getControlTime(), ((long) (resultHour * 60)), 0L);
                    }
                }


                // durationAuto is a field, so when resultHour is null a value built by an earlier
                // call can still be used here.
                if (durationAuto != null) {
                    // Conforming and within the defined time without tolerance gives SUCCESS;
                    // conforming only thanks to the tolerance gives FAILURE_MINOR; a
                    // non-conforming result gives FAILURE.
                    if (resultConformity) {
                        if (durationAuto.isTimeOkWithoutTolerance()) {
                            this.setResultUI(SUCCESS);
                        } else {
                            this.setResultUI(FAILURE_MINOR);
                        }
                    } else {
                        this.setResultUI(FAILURE);
                    }
                } else {
                    this.setResultUI(null);
                }
            } else {
                // Outside ONGOING, the stored state drives the panel directly, and only SUCCESS,
                // FAILURE_MINOR and FAILURE change it.
                this.setResultUI(EnumControlState.getState(mControlViewBean.getState().getId()));
            }


        }
    }

}
