/*
 * Records a time-of-day answer for a control, stored as minutes since midnight. When the activity
 * is created, it either seeds the answer with the current clock time, which is reported to the
 * listener straight away, or restores hours and minutes from a saved numeric response. setResult
 * then pushes the formatted time to the hosting ProcessusActivity. Tapping the time text opens a
 * TimePickerDialog targeted back at this fragment with a request code; that click handler is
 * attached only while the record is still open, and it is removed on pause.
 * updateResponseHoursMinutes is the public entry that stores a new time, notifies the listener and
 * refreshes the result.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.dialog.TimePickerDialog;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class HourFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(HourFragment.class);

    private TextView mDescriptionTypeControl;
    private TextView mTimeHoursMinutes;
    private LinearLayout mDescriptionLayout;

    /**
     * Total minutes as a Float, for example 14:30 gives 870. It is null until a time is set by
     * updateResponseHoursMinutes or derived in setResult.
     */
    private Float mHourResult;
    /**
     * -1 marks a value that is not yet known; the dialog gets preset values only when both hours
     * and minutes are known.
     */
    private int mHours = -1;
    private int mMinutes = -1;

    private TypeControl mTypeControl;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_hour;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnCreateView() throws PlatformException {

        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);

        mTimeHoursMinutes = (TextView) mRootView.findViewById(R.id.timeHoursMinutes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        try {

            // With no saved response, the current time becomes the answer immediately, which also
            // notifies the listener and displays the result.
            if ((mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty())) {

                final Calendar calendar = GregorianCalendar.getInstance();
                updateResponseHoursMinutes(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            } else {

                // The saved response is read as minutes since midnight, so 870 gives mHours 14 and
                // mMinutes 30. mHourResult stays null here and is derived later by setResult. A
                // null response leaves both at -1, so nothing is displayed.
                final Number hourResp = (Number) ControlHelper.getResponse(mControlViewBean);
                if (hourResp != null) {

                    mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromMinutes(getActivity(), hourResp.longValue()));

                    mHours = (int) (hourResp.longValue()/60);
                    mMinutes = (int) (hourResp.longValue()%60);
                }
            }
        } catch (PlatformException e) {
            // A PlatformException while reading the response is only logged, and the description
            // and result steps below still run.
            mLogger.error(getActivity(), "error during validation hour", e);
        }

        mTypeControl = TypeControlDAO.getInstance().findById(this.mControlViewBean.getTypeControl().getId());
        // The description block is shown only for a non-blank description and only when the
        // inflated layout contains it.
        if ((mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty())
                && mDescriptionLayout != null) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(mTypeControl.getDescription());
        }

        setResult();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {

        // Detaching the listener on pause stops a dialog from opening while the fragment is
        // paused; onResume attaches it again.
        mTimeHoursMinutes.setOnClickListener(null);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {

        super.onResume();

        // Editing is allowed only for an existing record that is neither finished nor being
        // finalized; a null record also disables the time text.
        if (mRecordViewBean != null
                && !mRecordViewBean.isFinished()
                && !mRecordViewBean.isBeingFinalized()) {

            mTimeHoursMinutes.setOnClickListener(mOnTimeChangeListener);

        } else {

            mTimeHoursMinutes.setEnabled(false);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitleFragment() {
        return mControlViewBean.getTypeControl().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // Returns null rather than an empty or blank subtitle.
        return (mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty())
                ?
                mControlViewBean.getTypeControl().getSubtitle()
                : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Kick in the dialog box that gives entry to the user.
     */
    private View.OnClickListener mOnTimeChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final FragmentManager fm = getFragmentManager();
            final TimePickerDialog dialog = new TimePickerDialog();

            // Without both values the dialog receives no arguments at all, not even the amPm flag.
            if (!((mHours == -1) || (mMinutes == -1))) {

                final Bundle bundleIn = new Bundle();
                bundleIn.putInt("hours", mHours);
                bundleIn.putInt("minutes", mMinutes);

                // The amPm flag is added only when the am_pm string resource reads "true",
                // ignoring case.
                if (getResources().getString(R.string.am_pm).equalsIgnoreCase("true")) {
                    bundleIn.putBoolean("amPm", true);
                }

                dialog.setArguments(bundleIn);
            }

            // Set the target Fragment appropriately, then show the dialog.
            dialog.setTargetFragment(HourFragment.this, Constants.REQUESTCODE_HOURS_MINUTES);
            dialog.show(fm, "TimePickerDialog");

        }
    };

    /**
     * value in minutes
     */
    private void setResult() {

        // With a saved response, only mHours and mMinutes are set, so the minute total is derived
        // here. Nothing is shown while either is still -1.
        if (mHourResult == null) {
            if (mHours == -1 || mMinutes == -1) {
                return;
            }
            mHourResult = Float.valueOf(mHours * 60 + mMinutes);
        }

        final String hourResponse = FormaterHelper.getLocalTimeFromMinutes(getActivity(), mHourResult.longValue());

        // The text is pushed only while attached to an activity that is not finishing; the cast
        // assumes the host is a ProcessusActivity.
        if (getActivity() != null && !getActivity().isFinishing()) {

            // ACTUAL DISPLAY
            ((ProcessusActivity) getActivity()).setResultTextWithState(hourResponse, true);
        }
    }

    public void updateResponseHoursMinutes(int hours, int minutes){
        mHours = hours;
        mMinutes = minutes;

        // For example, 9 hours and 5 minutes give 545.
        mHourResult = Float.valueOf(mHours * 60 + mMinutes);

        mTimeHoursMinutes.setText(FormaterHelper.getLocalTimeFromHoursMinutes(getActivity(), mHours, mMinutes));

        // A single HOUR response carrying the minute total is sent to the listener.
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.HOUR, mHourResult);

        final List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);

        // Notify listener activity.
        mListener.onItemSelected(mControlViewBean, this, responseBeans);

        // mHourResult is already set at this point, so setResult only formats and displays it.
        setResult();
    }
}
