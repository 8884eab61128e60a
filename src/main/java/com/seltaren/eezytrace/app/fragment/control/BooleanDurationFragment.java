/*
 * Adds a duration to the parent's yes/no control. The HOUR response holds a total number of
 * minutes, which is split into hours and minutes for display and rebuilt from them when sent.
 * mHours and mMinutes are shared by every path, and both hold -1 until a duration is known.
 * Tapping the text opens a TimePickerDurationDialog targeted at this fragment.
 * updateResponseHoursMinutes stores a picked pair, and getUpdateResponses appends the HOUR
 * response to the parent's BOOLEAN one.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.TimePickerDurationDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.List;

public class BooleanDurationFragment extends BooleanFragment {

    /**
     * Logger
     **/
    private static final Logger mLogger = Logger.getLogger(BooleanDurationFragment.class);

    private TextView mTimeHoursMinutes;
    /**
     * -1 marks an unknown duration. The HOUR response is sent, and the dialog is preset, only when
     * both fields differ from -1.
     */
    private int mHours = -1;
    private int mMinutes = -1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_boolean_duration;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // The parent binds its buttons and description views before the duration text is bound
        // here.
        super.initOnCreateView();
        mTimeHoursMinutes = (TextView) mRootView.findViewById(R.id.timeHoursMinutes);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();

        try {
            if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                // find hour
                Number hourResp = (Number) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.HOUR);
                // When responses exist but none is HOUR, both fields stay -1 and the text keeps
                // its layout default.
                if (hourResp != null) {
                    // The stored value is total minutes: 135 gives floor(135 / 60) = 2 hours and
                    // 135 - 120 = 15 minutes.
                    double hour = Math.floor(hourResp.floatValue() / 60f);
                    double min = hourResp.intValue() - (hour * 60);
                    mHours = Double.valueOf(hour).intValue();
                    mMinutes = Double.valueOf(min).intValue();
                    mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));
                }
            } else {
                // A control with no responses yet starts at 0h00, so a known duration goes out
                // with the first answer.
                mHours = 0;
                mMinutes = 0;
                mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));
            }
        } catch (PlatformException ex) {
            mLogger.error(getActivity(), "error during validation hour", ex);
        }

        // A missing, finished or finalizing record makes the duration read-only; otherwise a tap
        // opens the picker.
        if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
            mTimeHoursMinutes.setEnabled(false);
        } else {
            mTimeHoursMinutes.setOnClickListener(mOnTimeChangeListener);
        }
    }

    /**
     * returns responses beans to update
     *
     * @return
     */
    @Override
    protected List<ResponseBean> getUpdateResponses() {

        // When a duration is known, the HOUR response is appended to the BOOLEAN response from
        // the parent, so one update carries both.
        List<ResponseBean> responseBeans = super.getUpdateResponses();

        if (mHours != -1 && mMinutes != -1) {
            // Hours and minutes are folded back into minutes, so 2 hours 15 gives 135.
            Float hourResult = Float.valueOf(mHours * 60 + mMinutes);
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);

            responseBeans.add(responseBean);
        }

        return responseBeans;
    }

    private View.OnClickListener mOnTimeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            TimePickerDurationDialog dialog = new TimePickerDurationDialog();

            // set args for fragment
            if (mHours != -1 && mMinutes != -1) {
                // Only a known duration is handed to the dialog, under the keys hours and minutes;
                // otherwise the dialog gets no arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("hours", mHours);
                bundle.putInt("minutes", mMinutes);
                dialog.setArguments(bundle);
            }

            // The target fragment and request code let the dialog address its result back to this
            // fragment.
            dialog.setTargetFragment(BooleanDurationFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            dialog.show(fragmentManager, "TimePickerDialog");
        }
    };

    public void updateResponseHoursMinutes(int hours, int minutes) {
        // Without a prior yes/no choice nothing is sent here; the stored duration goes out with
        // the next answer through getUpdateResponses.
        mHours = hours;
        mMinutes = minutes;
        // update view
        mTimeHoursMinutes.setText(getString(R.string.time_duration, mHours, mMinutes));

        if (mInputValue != null && !mInputValue.isEmpty()) {
            // if input buttons have been set before,
            // the screen is pre set with No/Yes buttons,
            // so we need to validate response when time has been changed
            Float hourResult = Float.valueOf(mHours * 60 + mMinutes);
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            List<ResponseBean> responseBeans = new ArrayList<>();
            responseBeans.add(responseBean);

            // Only the HOUR response is in this list, so the BOOLEAN answer is not resent.
            mListener.onItemSelected(mControlViewBean, this, responseBeans);
        }
    }
}
