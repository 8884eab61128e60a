/*
 * Adds a time of day to the Bluetooth temperature screen, sent as an HOUR response in minutes
 * since midnight alongside the parent's temperature responses. On creation it restores a saved
 * HOUR, or uses the current clock time when the control has no responses at all. Tapping the time
 * opens a TimePickerDialog that targets this fragment with REQUESTCODE_HOURS_MINUTES, and
 * updateResponseHoursMinutes then stores the chosen time. mHours and mMinutes are shared by the
 * dialog setup, the update responses and that callback.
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

public class TemperatureHourBluetoothBlueThermBLEFragment extends TemperatureBlueThermBLEFragment {

    private static final Logger mLogger = Logger.getLogger(TemperatureHourBluetoothBlueThermBLEFragment.class);

    private TextView mTimeHoursMinutes;
    private RelativeLayout mTimeHoursMinutesLayout;

    @Override protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_temperature_bluetooth_hour;
    }


    /**
     * -1 means no time is known; in that case getUpdateResponses sends no HOUR bean, and the
     * dialog opens without preset arguments.
     */
    private int mHours = -1;
    private int mMinutes = -1;



    @Override
    protected void initOnCreateView() {
        super.initOnCreateView();

        mTimeHoursMinutes = (TextView) mRootView.findViewById(R.id.timeHoursMinutes);
        mTimeHoursMinutesLayout = (RelativeLayout) mRootView.findViewById(R.id.timeHoursMinutesLayout);

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();
        if(mTemperatureWidget != null){mTemperatureWidget.hideHeaderInfo();}
        try {
            // Reloads the bean from the database after the parent's init, so the HOUR lookup sees
            // the saved responses.
            mControlViewBean.fill(ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()));

            if (mControlViewBean.getResponses() != null  && !mControlViewBean.getResponses().isEmpty()) {
                // HOUR is stored as minutes since midnight. Example: 510 gives mHours 8 and
                // mMinutes 30. When responses exist but HOUR does not, both fields stay at -1.
                final Number hourResp = (Number)ControlHelper.getResponse(mControlViewBean,  TypeResponse.EnumTypeResponse.HOUR);
                if( hourResp != null){

                    mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromMinutes(getActivity(), hourResp.longValue()));
                    mHours = (int) (hourResp.longValue() / 60);
                    mMinutes = (int) (hourResp.longValue() % 60);
                }

            }else{

                // A new control with no responses defaults to the device's current hour and
                // minute.
                final Calendar calendar = GregorianCalendar.getInstance();
                mHours = calendar.get(Calendar.HOUR_OF_DAY);
                mMinutes = calendar.get(Calendar.MINUTE);
                mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));
            }

        } catch (final PlatformException e) {
            mLogger.error(getActivity(), "error during validation hour", e);
        }
    }

    @Override
    public void onPause() {
        // The listener is removed on pause and added back on resume, so the picker cannot be
        // opened while the fragment is paused.
        mTimeHoursMinutesLayout.setOnClickListener( null );
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
            // A read-only record only dims the text; no click listener is set on the layout.
            mTimeHoursMinutes.setEnabled( false );
        } else {
            mTimeHoursMinutesLayout.setOnClickListener( mOnTimeChangeListener );
        }
    }

    private View.OnClickListener mOnTimeChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final FragmentManager fragmentManager = getFragmentManager();

            final TimePickerDialog dialog = new TimePickerDialog();
            if(mHours != -1 && mMinutes != -1){

                final Bundle bundle = new Bundle();
                bundle.putInt("hours", mHours);
                bundle.putInt("minutes", mMinutes);
                // The amPm flag is added only when the am_pm resource string equals "true",
                // ignoring case.
                if (getResources().getString(R.string.am_pm).equalsIgnoreCase("true")) {
                    bundle.putBoolean("amPm", true);
                }
                dialog.setArguments(bundle);
            }

            dialog.setTargetFragment(TemperatureHourBluetoothBlueThermBLEFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            dialog.show(fragmentManager, "TimePickerDialog");

        }
    };

    @Override
    protected List<ResponseBean> getResetResponses() {
        // Extends the parent's reset list so the HOUR answer is marked unset as well.
        List<ResponseBean> responseBeans = super.getResetResponses();

        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.HOUR, null);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    @Override
    protected List<ResponseBean> getUpdateResponses() {
        List<ResponseBean> responseBeans = super.getUpdateResponses();

        if (mHours != -1 && mMinutes != -1) {
            // Example: 14:05 gives (14 * 60) + 5 = 845.0.
            final Float hourResult = (float) ((mHours * 60) + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);
            responseBeans.add(responseBean);
        }
        return responseBeans;
    }

    public void updateResponseHoursMinutes(final int hours, final int minutes) {

        mHours = hours;
        mMinutes = minutes;

        if (getActivity() != null && !getActivity().isFinishing()) {
            mTimeHoursMinutes.setText( FormaterHelper.getLocalTimeFromHoursMinutes( getActivity(), mHours, mMinutes ) );
        }

        // The HOUR bean is pushed immediately only when a temperature has been entered; otherwise
        // the time is held and sent later by getUpdateResponses together with the reading.
        if (mInputValue != null && !mInputValue.isEmpty()) {

            final Float hourResult = (float) ((mHours * 60) + mMinutes);

            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, hourResult);

            List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
            responseBeans.add( responseBean );

            mListener.onItemSelected( mControlViewBean, this, responseBeans );
        }
    }

}
