/*
 * Adds an hour-and-minute answer to a Bluetooth temperature control. On activity creation it
 * reloads the control from the local database. It then either fills in the current time, when no
 * responses exist yet, or splits the stored HOUR response into hours and minutes. That response is
 * a count of minutes since midnight. Tapping the time row opens a TimePickerDialog that targets
 * this fragment. mHours and mMinutes start at -1 and are shared by the dialog launcher, the reset
 * and update response builders, and updateResponseHoursMinutes.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.TimePickerDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Bluetooth temperature fragment with an hour response.
 */
public class TemperatureHourBluetoothFragment extends TemperatureBLueThermFragment {

    private static final Logger mLogger = Logger.getLogger(TemperatureHourBluetoothFragment.class);

    private TextView mTimeHoursMinutes;
    private RelativeLayout mTimeHoursMinutesLayout;

    /**
     * -1 in either field means no time is known yet. Every reader checks both fields together
     * before using them.
     */
    private int mHours = -1;
    private int mMinutes = -1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_temperature_bluetooth_hour;
    }

    @Override
    protected void initOnCreateView()
    {
        super.initOnCreateView();

        // Set reference to view
        mTimeHoursMinutes = (TextView) mRootView.findViewById(R.id.timeHoursMinutes);
        mTimeHoursMinutesLayout = (RelativeLayout) mRootView.findViewById(R.id.timeHoursMinutesLayout);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException
    {
        // Parent setup runs before the widget check and the database reload below.
        super.initOnActivityCreated();

        // Hide the header info of the temperature widget
        if (mTemperatureWidget != null) {
            mTemperatureWidget.hideHeaderInfo();
        }

        // A PlatformException from the reload or the lookup is only logged. The hour fields then
        // keep whatever value they had, so after a failed fill they stay -1 and the label is not
        // set.
        try {
            // Fill controlViewBean with data from local database
            mControlViewBean.fill(ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()));

            // Check if responses exist
            if (mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {

                // Set current time value
                Calendar calendar = GregorianCalendar.getInstance();
                // HOUR_OF_DAY is 0-23, so at 14:05 this gives mHours 14 and mMinutes 5.
                mHours = calendar.get(Calendar.HOUR_OF_DAY);
                mMinutes = calendar.get(Calendar.MINUTE);
                mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));

            } else {

                // Update time layout with the response
                Number hourResp = (Number) ControlHelper.getResponse(mControlViewBean,
                        TypeResponse.EnumTypeResponse.HOUR);

                // If responses exist but none is of type HOUR, both fields stay -1.
                if (hourResp != null) {
                    mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromMinutes(getActivity(), hourResp.longValue()));

                    // The stored value is in minutes. For example, 605 gives 605 / 60 = 10 hours
                    // and 605 % 60 = 5 minutes, shown as 10:05.
                    mHours = (int) (hourResp.longValue() / 60L);
                    mMinutes = (int) (hourResp.longValue() % 60L);
                }
            }

        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during validation hour", e);
        }

    }

    @Override
    public void onPause()
    {
        // Unset OnClickListener for the time view
        mTimeHoursMinutesLayout.setOnClickListener(null);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Allow changing the time only if the Record is not finished
        if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
            // Only the label is disabled here. The layout gets no click listener on this path, so
            // tapping it opens nothing.
            mTimeHoursMinutes.setEnabled(false);
        } else {
            mTimeHoursMinutesLayout.setOnClickListener(mOnTimeChangeListener);
        }
    }

    private View.OnClickListener mOnTimeChangeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FragmentManager fragmentManager = getFragmentManager();
            TimePickerDialog fragment = new TimePickerDialog();

            // Check if the response already exists
            if (mHours != -1 && mMinutes != -1) {

                Bundle bundle = new Bundle();
                bundle.putInt("hours", mHours);
                bundle.putInt("minutes", mMinutes);
                // The am_pm string resource is compared case-insensitively with "true". The amPm
                // flag is added only in that case and is otherwise absent from the bundle.
                if (getResources().getString(R.string.am_pm).equalsIgnoreCase("true")) {
                    bundle.putBoolean("amPm", true);
                }
                fragment.setArguments(bundle);
            }

            // The target fragment and request code tell the dialog which fragment and request its
            // result belongs to.
            fragment.setTargetFragment(TemperatureHourBluetoothFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            fragment.show(fragmentManager, "TimePickerDialog");
        }
    };

    // Alter hour value for the Response to be deleted
    @Override
    protected List<ResponseBean> getResetResponses()
    {
        List<ResponseBean> responseBeans = super.getResetResponses();

        // A false flag with a null value marks the HOUR response for deletion, next to the
        // parent's reset entries.
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.HOUR, null);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    // Hour value to the Response data
    @Override
    protected List<ResponseBean> getUpdateResponses()
    {
        List<ResponseBean> responseBeans = super.getUpdateResponses();

        if (mHours != -1 && mMinutes != -1) {
            // Hours and minutes are packed back into minutes since midnight, for example 14:05
            // gives 14 * 60 + 5 = 845.0. This matches the split done on load.
            Float hourResult = (float) (mHours * 60 + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            responseBeans.add(responseBean);
        }
        return responseBeans;
    }

    /**
     * The fields are stored even when the activity is gone. The label is refreshed only while the
     * activity is alive and not finishing, so a late dialog result does not touch a dead view.
     */
    public void updateResponseHoursMinutes(int hours, int minutes)
    {
        this.mHours = hours;
        this.mMinutes = minutes;

        if (getActivity() != null && !getActivity().isFinishing()) {
            mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));
        }

        // The HOUR response is pushed at once only when a temperature has been entered. Otherwise
        // the time waits in the fields until getUpdateResponses includes it.
        if (mInputValue != null && !mInputValue.isEmpty()) {
            Float hourResult = (float) (mHours * 60 + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            List<ResponseBean> responseBeans = new ArrayList<>();
            responseBeans.add(responseBean);
            // The listener receives a one-element list holding only the HOUR response, not the
            // parent's temperature entries.
            mListener.onItemSelected(mControlViewBean, this, responseBeans);
        }
    }
}
