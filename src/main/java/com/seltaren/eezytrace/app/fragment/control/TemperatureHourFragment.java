/*
 * Adds an hour-and-minute answer to a plain temperature control. On activity creation it reloads
 * the control from the local database. With no responses it shows the current time; otherwise it
 * decodes the stored HOUR response, kept as minutes since midnight. The time row opens a
 * TimePickerDialog aimed back at this fragment. updateResponseHoursMinutes stores a chosen time,
 * and the reset and update builders turn mHours and mMinutes into HOUR response beans. -1 in these
 * fields means unset.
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

public class TemperatureHourFragment extends TemperatureFragment {

    private static final Logger mLogger = Logger.getLogger(TemperatureHourFragment.class);

    private TextView mTimeHoursMinutes;
    private RelativeLayout mTimeHoursMinutesLayout;

    /**
     * Both fields are -1 until a time is loaded or chosen. Every reader requires both to differ
     * from -1.
     */
    private int mHours = -1;
    private int mMinutes = -1;

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_ctrl_temperature_hour;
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
        // Parent setup completes before the widget is checked and the control is reloaded.
        super.initOnActivityCreated();

        // Hide the header info of the temperature widget
        if (mTemperatureWidget != null) {
            mTemperatureWidget.hideHeaderInfo();
        }

        // A PlatformException is logged and swallowed. If it happens during the reload, the hour
        // fields stay -1 and the label stays empty.
        try {
            // Fill controlViewBean with data from local database
            mControlViewBean.fill(ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()));

            // Check if responses exist
            if (mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {

                // Set current time value
                Calendar calendar = GregorianCalendar.getInstance();
                // HOUR_OF_DAY gives a 24-hour value, for example 21:30 yields 21 and 30.
                mHours = calendar.get(Calendar.HOUR_OF_DAY);
                mMinutes = calendar.get(Calendar.MINUTE);
                mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));

            } else {

                // Update time layout with the response
                Number hourResp = (Number) ControlHelper.getResponse(mControlViewBean,
                        TypeResponse.EnumTypeResponse.HOUR);

                // When the responses hold no HOUR entry, the label and both fields are left
                // untouched.
                if (hourResp != null) {
                    mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromMinutes(getActivity(), hourResp.longValue()));

                    // Integer division and remainder split the minute count, for example 1290
                    // gives 21 hours and 30 minutes.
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
            // For a missing, finished or finalizing record only the label is disabled. The layout
            // keeps no listener, since onPause cleared it.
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
                // The amPm flag is set only when the am_pm resource equals "true", ignoring case.
                if (getResources().getString(R.string.am_pm).equalsIgnoreCase("true")) {
                    bundle.putBoolean("amPm", true);
                }
                fragment.setArguments(bundle);
            }

            // The request code lets the result be matched to this fragment's time request.
            fragment.setTargetFragment(TemperatureHourFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            fragment.show(fragmentManager, "TimePickerDialog");
        }

    };

    // Alter hour value for the Response to be deleted
    @Override
    protected List<ResponseBean> getResetResponses()
    {
        List<ResponseBean> responseBeans = super.getResetResponses();

        // The entry is flagged false with a null value, so the HOUR response is removed along with
        // the parent's reset entries.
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
            // For example, 21:30 is sent as 21 * 60 + 30 = 1290.0, the same minute encoding
            // decoded on load.
            Float hourResult = (float) (mHours * 60 + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            responseBeans.add(responseBean);
        }
        return responseBeans;
    }

    public void updateResponseHoursMinutes(int hours, int minutes)
    {
        this.mHours = hours;
        this.mMinutes = minutes;

        // The label is set with no check on the activity, so this expects the fragment to still be
        // attached.
        mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));

        // The time is sent right away only when a temperature value exists. Otherwise
        // getUpdateResponses carries it later.
        if (mInputValue != null && !mInputValue.isEmpty()) {
            Float hourResult = (float) (mHours * 60 + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            List<ResponseBean> responseBeans = new ArrayList<>();
            responseBeans.add(responseBean);
            // Only the HOUR response travels in this call.
            mListener.onItemSelected(mControlViewBean, this, responseBeans);
        }
    }
}
