/*
 * Shows a duration control as hours and minutes, backed by a single response stored as a total
 * number of minutes. When the activity is created, the fragment reads the min/max bounds and
 * tolerances from mControlViewBean and shows them as hour text. It then restores any saved minutes
 * into mHours/mMinutes and lets a click on the time view open a TimePickerDurationDialog, but only
 * while the record is still open. updateResponseHoursMinutes takes a new hours/minutes pair and
 * either sends an HOUR response through mListener or asks for the stored one to be removed.
 * setResult turns the current total into the ProcessusActivity result banner, and it depends on
 * the bound fields having been read first.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.dialog.TimePickerDurationDialog;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class DurationFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(DurationFragment.class);

    private ControlState state;

    private LinearLayout mDescriptionLayout;

    private TextView mDescriptionTypeControl;

    private User user;

    private TextView mTimeHoursMinutes;

    private TypeControl mTypeControl;

    private TextView mMinValueTextView;

    private TextView mMaxValueTextView;

    private TextView mMinToleranceTextView;

    private TextView mMaxToleranceTextView;

    private RelativeLayout mValueLayout;

    /**
     * Lower bound in minutes from the control bean; null when absent. It is passed with the other
     * three bounds to ControlHelper.isSuccess in setResult.
     */
    private Double mMinValueValidation;

    private Double mMaxValueValidation;

    /**
     * Amount subtracted from the minimum to show the tolerated lower limit. It is only turned into
     * text when the minimum is also set.
     */
    private Double mMinTolerance;

    private Double mMaxTolerance;

    /**
     * -1 means no duration has been loaded. The click listener then opens the picker without
     * preset values. Both fields become 0 when the bean has no responses, so -1 only survives when
     * a response list exists but ControlHelper.getResponse returns null, or when an exception
     * interrupts loading.
     */
    private int mHours = -1;

    private int mMinutes = -1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_hour;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /**
     * This method do these call in onCreateView method.
     *
     * @throws PlatformException
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
        state = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);

        user = SessionApplication.getInstance().getUserLocal();

        mTimeHoursMinutes = (TextView) mRootView.findViewById(R.id.timeHoursMinutes);
        mMinValueTextView = (TextView) mRootView.findViewById(R.id.minValue);
        mMaxValueTextView = (TextView) mRootView.findViewById(R.id.maxValue);
        mMaxToleranceTextView = (TextView) mRootView.findViewById(R.id.tolerance);
        mMinToleranceTextView = (TextView) mRootView.findViewById(R.id.mintolerance);
        mValueLayout = (RelativeLayout) mRootView.findViewById(R.id.valueLayout);

    }

    /**
     * This method do these call in onActivityCreated method.
     *
     * @throws PlatformException
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {
        try {
            // value starts as the no-value text and is reset before each later bound, so a missing
            // bound never shows the text of the previous one.
            String value = getResources().getString(R.string.no_value);

            if(mMaxValueTextView != null && mControlViewBean != null){
                mMaxValueValidation = mControlViewBean.getMaxValue();

                if(mMaxValueValidation != null && !mMaxValueValidation.isNaN()){
                    // longValue drops any fraction before the minutes are formatted as hours.
                    value = FormaterHelper.getHourFromMinutes(getActivity(),mMaxValueValidation.longValue());
                }
                mMaxValueTextView.setText(getResources().getString(R.string.numeric_value_max, value));
            }
            if(mMinValueTextView != null && mControlViewBean != null){
                mMinValueValidation = mControlViewBean.getMinValue();
                value = getResources().getString(R.string.no_value);
                if(mMinValueValidation != null && !mMinValueValidation.isNaN()){
                    value = FormaterHelper.getHourFromMinutes(getActivity(),mMinValueValidation.longValue());
                }
                mMinValueTextView.setText(getResources().getString(R.string.numeric_value_min, value));
            }
            if(mMaxToleranceTextView != null && mControlViewBean != null){
                mMaxTolerance = mControlViewBean.getMaxTolerance();
                value = getResources().getString(R.string.no_value);
                // The shown upper limit is max plus tolerance, e.g. max 90 and tolerance 15 give
                // the text for 105 minutes. Without a max bound the no-value text stays.
                if(mMaxTolerance != null && !mMaxTolerance.isNaN() && mMaxValueValidation != null){
                    value = FormaterHelper.getHourFromMinutes(getActivity(),(long)(mMaxValueValidation + mMaxTolerance));
                }
                mMaxToleranceTextView.setText(getResources().getString(R.string.numeric_value_max_with_max_tolerance, value));
            }
            if(mMinToleranceTextView != null && mControlViewBean != null){
                mMinTolerance = mControlViewBean.getMinTolerance();
                value = getResources().getString(R.string.no_value);
                if(mMinTolerance != null && !mMinTolerance.isNaN() && mMinValueValidation != null){
                    // The shown lower limit is min minus tolerance, e.g. min 30 and tolerance 10
                    // give the text for 20 minutes.
                    value = FormaterHelper.getHourFromMinutes(getActivity(),(long)(mMinValueValidation - mMinTolerance));
                }
                mMinToleranceTextView.setText(getResources().getString(R.string.numeric_value_min_with_min_tolerance, value));
            }
            // The bounds block stays hidden unless at least one of min or max exists.
            if(mValueLayout != null && (mMinValueValidation != null || mMaxValueValidation != null)){
                mValueLayout.setVisibility(View.VISIBLE);
            }

            if (mControlViewBean != null && mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                Number hourResp = (Number) ControlHelper.getResponse(mControlViewBean);
                if (hourResp != null) {
                    // Splits the stored minutes, e.g. 135 gives floor(135/60) = 2 hours and 135 -
                    // 120 = 15 minutes. The minutes come from intValue, so a fractional response
                    // loses its fraction.
                    double hour = Math.floor(hourResp.floatValue() / 60);
                    double min = hourResp.intValue() - hour * 60;
                    mHours = Double.valueOf(hour).intValue();
                    mMinutes = Double.valueOf(min).intValue();
                    mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));
                }
            }else{
                // With no stored response the control starts at 0:00, which setResult treats as
                // having no result.
                mHours = 0;
                mMinutes = 0;
                mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during validation hour", e);
        }
        // This runs outside the try, so its exceptions reach the caller. The type control is
        // looked up again by id to read its description.
        mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());

        if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(mTypeControl.getDescription());
        }

        // The time can only be picked while the record is neither finished nor being finalized;
        // otherwise the view is disabled and has no listener.
        if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
            mTimeHoursMinutes.setOnClickListener(mOnTimeChangeListener);
        } else {
            mTimeHoursMinutes.setEnabled(false);
        }
        // Called last so the bounds and mHours/mMinutes are already set when the banner is
        // computed.
        setResult();
    }

    /**
     * Converts the pair to total minutes and updates the text. A positive total is sent as one
     * HOUR ResponseBean through mListener. Zero or less sends a removal bean, but only if the
     * database already holds an HOUR response for this control, so an untouched control produces
     * no call. setResult then refreshes the banner, and a PlatformException is only logged.
     */
    public void updateResponseHoursMinutes(int hours, int minutes) {
        mHours = hours;
        mMinutes = minutes;
        mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));
        try {
            // e.g. 1 hour 30 minutes gives 1 * 60 + 30 = 90.
            Float hourResult = (float) (mHours * 60 + mMinutes);
            if(hourResult > 0){
                ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);

                List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
                responseBeans.add(responseBean);

                mListener.onItemSelected(mControlViewBean, this, responseBeans);
            }else{
                //Check previous response and delete control if any
                List<ControlResponse> response = ControlResponseDAO.getInstance().findByControlAndType(mControlViewBean.getIdOnTablet(), TypeResponse.EnumTypeResponse.HOUR);

                if (response != null && !response.isEmpty()) {
                    ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.HOUR, null);

                    List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
                    responseBeans.add(responseBean);

                    mListener.onItemSelected(mControlViewBean, this, responseBeans);
                }
            }
            setResult();
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error during update control", e);
        }
    }

    @Override
    protected String getTitleFragment() {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return mControlViewBean != null && mControlViewBean.getTypeControl() != null && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty() ? mControlViewBean.getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Preloads the dialog with the current hours and minutes only when both are known. The target
     * fragment and request code let the dialog's result be routed back to this fragment.
     */
    private View.OnClickListener mOnTimeChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            FragmentManager fragmentManager = getFragmentManager();

            TimePickerDurationDialog dialog = new TimePickerDurationDialog();

            if(mHours != -1 && mMinutes != -1){
                Bundle bundle = new Bundle();
                bundle.putInt("hours", mHours);
                bundle.putInt("minutes", mMinutes);
                dialog.setArguments(bundle);
            }

            dialog.setTargetFragment(DurationFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            dialog.show(fragmentManager, "TimePickerDialog");
        }

    };

    /**
     * A positive total shows the formatted duration and marks pass or fail through
     * ControlHelper.isSuccess with the four bounds; the first flag of setResultTextStates is true
     * only on success. A total of zero or less resets the banner to the title text with all states
     * false; the unloaded -1/-1 case gives -61 and lands here. Every banner call is skipped when
     * the fragment has no activity or it is finishing.
     */
    private void setResult() {
        Float hourResult = (float)(mHours * 60 + mMinutes);
        if(hourResult > 0.0f){
            String hourResponse = FormaterHelper.getHourFromMinutes(getActivity(), hourResult.longValue());

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(hourResponse,true);
            }

            //reset the result state
            if(ControlHelper.isSuccess(hourResult,mMinValueValidation,mMaxValueValidation,mMinTolerance,mMaxTolerance)){

                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextStates(true, false, true);
                }

            }else{
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
                }
            }
        }else{
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result),false);
                ((ProcessusActivity) getActivity()).setResultTextStates(false,false,false);
            }
        }
    }
}
