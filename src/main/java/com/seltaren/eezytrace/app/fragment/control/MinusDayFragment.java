/*
 * Lets the user pick a date counted back from the record's creation date, using five buttons whose
 * tags hold day offsets. initOnActivityCreated reads the mandatory flag, labels each button with
 * its computed date and attaches the shared click listener only while the record is open. It also
 * re-highlights the button that matches a stored DATE response. A click shows the chosen date in
 * the activity's result bar through setResult and sends a DATE response to mListener, or a cleared
 * response when an optional answer is toggled off. Every button date comes from mCreationDate, so
 * it must be loaded before getPreviousDays runs.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Represents the minus day control within the application.
 * 
 */
public class MinusDayFragment extends EezyTraceFragment {

    /** represents the logger. */
    private static final Logger mLogger = Logger.getLogger(MinusDayFragment.class);

    /** represents the date formater. */
    private SimpleDateFormat mDateFormat;
    /** represents the creation date of the record. */
    private Date mCreationDate;
    /** represents the type control. */
    private TypeControl mTypeControl;
    /** represents the button day minus today. */
    private Button mDayMinusToday;
    /** represents the button day minus 1. */
    private Button mDayMinus1;
    /** represents the button day minus 2. */
    private Button mDayMinus2;
    /** represents the button day minus 3. */
    private Button mDayMinus3;
    /** represents the button day minus 4. */
    private Button mDayMinus4;
    /** represents the selected button. */
    private View mSelectedButton;
    /** represents the generic description. */
    private TextView mDescriptionTypeControl;
    /** represents the generic description layout. */
    private LinearLayout mDescriptionLayout;
    /** represents the mandatory value. */
    private boolean mMandatory;

    /** Represents the listener of the day minus button. */
    private View.OnClickListener mAddDayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the day offset as text and Integer.valueOf parses it, so a non-numeric
            // tag throws NumberFormatException. For example, tag "2" with a creation time of 14:30
            // gives the day two days earlier at 00:00.
            String tagDay = v.getTag().toString();
            Date dateChoosen = getPreviousDays(Integer.valueOf(tagDay));

            try {
                // Optional controls can be toggled: clicking the highlighted button again clears
                // the answer. Mandatory controls always keep one button selected once chosen.
                if (!mMandatory) {
                    // The match is by tag, so only a second click on the same offset counts as a
                    // deselect.
                    if (mSelectedButton != null && mSelectedButton.getTag().equals(tagDay)) {
                        // A null date resets the result bar to the default title with an unset
                        // state.
                        setResult(null);
                        try {
                            // A failure here is logged and not rethrown, so the button is still
                            // unhighlighted even if the listener rejected the cleared response.
                            reinitControl();
                        } catch (PlatformException e) {
                            mLogger.error(getActivity(), "Error during delete control", e);
                        }
                        if (mSelectedButton != null) {
                            mSelectedButton.setSelected(false);
                        }
                        // Clearing the reference makes the next click on any button a fresh
                        // selection.
                        mSelectedButton = null;
                    } else {
                        setResult(dateChoosen);
                        try {
                            updateControl(dateChoosen);
                        } catch (PlatformException e) {
                            mLogger.error(getActivity(), "Error during update control", e);
                        }
                        // The previous button is unhighlighted before the clicked one is marked,
                        // so at most one button stays highlighted.
                        if (mSelectedButton != null) {
                            mSelectedButton.setSelected(false);
                        }
                        mSelectedButton = v;
                        mSelectedButton.setSelected(true);
                    }
                } else {
                    // In the mandatory branch a PlatformException from updateControl jumps to the
                    // outer catch, which skips the highlight change below and leaves the earlier
                    // button selected.
                    setResult(dateChoosen);

                    // The stored DATE response is read so that the same date is not sent to the
                    // listener again.
                    Date currentResponse = (Date) ControlHelper.getResponse(mControlViewBean,
                            TypeResponse.EnumTypeResponse.DATE);
                    if (currentResponse != null) {
                        // Date.equals compares exact instants, so a stored value whose time of day
                        // differs from midnight still triggers an update.
                        if (!currentResponse.equals(dateChoosen)) {
                            updateControl(dateChoosen);
                        }
                    } else {
                        updateControl(dateChoosen);
                    }
                    if (mSelectedButton != null) {
                        mSelectedButton.setSelected(false);
                    }
                    mSelectedButton = v;
                    mSelectedButton.setSelected(true);
                }
            } catch (PlatformException e) {
                mLogger.error("Error during update control", e);
            }
        }
    };


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_minus_day;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // The pattern comes from a string resource with the device locale. It formats both the
        // button labels and the result bar.
        mDateFormat = new SimpleDateFormat(this.getString(R.string.date_short_format),
                Locale.getDefault());
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
        mDayMinusToday = (Button) mRootView.findViewById(R.id.dateDayMinusToday);
        mDayMinus1 = (Button) mRootView.findViewById(R.id.dateDayMinus1);
        mDayMinus2 = (Button) mRootView.findViewById(R.id.dateDayMinus2);
        mDayMinus3 = (Button) mRootView.findViewById(R.id.dateDayMinus3);
        mDayMinus4 = (Button) mRootView.findViewById(R.id.dateDayMinus4);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The type control is reloaded by id, and the mandatory flag that steers the click
        // listener comes from this loaded copy.
        mTypeControl = TypeControlDAO.getInstance()
                .findById(mControlViewBean.getTypeControl().getId());
        mMandatory = mTypeControl.isMandatory();
        // This must be set before the labels below, because getPreviousDays reads it for every
        // button.
        mCreationDate = mControlViewBean.getCreationDate();

        // Each label has two lines: the formatted date for the button's offset, then a fixed
        // caption from resources.
        mDayMinusToday.setText(String.format("%s\n%s",
                mDateFormat.format(getPreviousDays(Integer.valueOf(mDayMinusToday.getTag()
                        .toString()))), getResources().getString(R.string.date_day_minus_today)));

        mDayMinus1.setText(String.format("%s\n%s",
                mDateFormat.format(getPreviousDays(Integer.valueOf(mDayMinus1.getTag().toString()))),
                getResources().getString(R.string.date_day_minus_1)));

        mDayMinus2.setText(String.format("%s\n%s",
                mDateFormat.format(getPreviousDays(Integer.valueOf(mDayMinus2.getTag().toString()))),
                getResources().getString(R.string.date_day_minus_2)));

        mDayMinus3.setText(String.format("%s\n%s",
                mDateFormat.format(getPreviousDays(Integer.valueOf(mDayMinus3.getTag().toString()))),
                getResources().getString(R.string.date_day_minus_3)));

        mDayMinus4.setText(String.format("%s\n%s",
                mDateFormat.format(getPreviousDays(Integer.valueOf(mDayMinus4.getTag().toString()))),
                getResources().getString(R.string.date_day_minus_4)));

        // Without listeners a finished record, or one being finalized, shows its buttons
        // read-only, though the stored answer is still highlighted below.
        if (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
            // sets button listeners
            mDayMinusToday.setOnClickListener(mAddDayClickListener);
            mDayMinus1.setOnClickListener(mAddDayClickListener);
            mDayMinus2.setOnClickListener(mAddDayClickListener);
            mDayMinus3.setOnClickListener(mAddDayClickListener);
            mDayMinus4.setOnClickListener(mAddDayClickListener);
        }
        // sets values
        if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
            Date response = (Date) ControlHelper.getResponse(mControlViewBean,
                    TypeResponse.EnumTypeResponse.DATE);
            if (response != null) {
                // The stored date goes into a Calendar only so that setButtonSelected can compare
                // its time against each button's midnight date.
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(response);
                setResult(cal.getTime());
                setButtonSelected(cal);
            }
        }

        // The description block is shown only for non-blank text, and only if the layout exists in
        // the inflated view.
        if (mTypeControl.getDescription() != null
                && !mTypeControl.getDescription().trim().isEmpty()
                && mDescriptionLayout != null) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(mTypeControl.getDescription());
        }
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // A blank or missing subtitle yields null rather than an empty string.
        return mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty() ? mControlViewBean
                .getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Permits to set the result of the activity bar.
     * 
     * @param pResultValue the value to set.
     */
    private void setResult(Date pResultValue) {
        // A non-null date is shown formatted with state true. Null shows the default title with
        // state false. Both cases are skipped when the host activity is gone or finishing, and
        // both assume the host is a ProcessusActivity.
        if (pResultValue != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(
                        mDateFormat.format(pResultValue), true);
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(
                        getString(R.string.title_result), false);
            }
        }
    }

    /**
     * permits to set the date and return it.
     * 
     * @param pTodayMinus number of day to remove.
     * @return the date.
     */
    private Date getPreviousDays(int pTodayMinus) {
        // Adding a negative day count lets Calendar roll back across month and year boundaries.
        // For example, day 2 of a month minus 4 lands near the end of the previous month.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(mCreationDate);
        // decrement
        calendar.add(Calendar.DAY_OF_MONTH,
                pTodayMinus * -1);
        // Zeroing the time fields makes every offset yield midnight. That way two calls for the
        // same offset always give equal dates, which setButtonSelected relies on.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Permits to set the value on button.
     * 
     * @param pDate the date to set.
     */
    private void setButtonSelected(Calendar pDate) {
        // getTouchables gathers the touchable descendants of the button row, and non-Button views
        // are skipped. If no date matches, nothing is highlighted and mSelectedButton keeps its
        // value.
        ArrayList<View> allButtons =
                mRootView.findViewById(R.id.buttonLayout).getTouchables();
        for (View button : allButtons) {
            if (button instanceof Button) {
                Date buttonDate = getPreviousDays(Integer.valueOf(button.getTag().toString()));
                // The comparison needs exact millisecond equality, so a stored date is matched
                // only if it is also at midnight of that day.
                if (buttonDate.compareTo(pDate.getTime()) == 0) {
                    button.setSelected(true);
                    mSelectedButton = button;
                }
            }
        }
    }

    /**
     * Permits to reinitialize the control.
     * 
     * @throws PlatformException an exception.
     */
    private void reinitControl() throws PlatformException {
        // The false flag and null value form the cleared DATE response that the listener receives
        // on deselect.
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.DATE, null);
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);

        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

    /**
     * Permits to update the control.
     * 
     * @param pDateChoosen the choosen date.
     * @throws PlatformException an exception.
     */
    protected void updateControl(Date pDateChoosen) throws PlatformException {
        // Construct a response bean and add it to the list of response beans
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE,
                FormaterHelper.getUTCDate(pDateChoosen));
        // Add bean to list of response values
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        // The chosen midnight date is converted by FormaterHelper.getUTCDate before it is stored
        // in the response.
        responseBeans.add(responseBean);

        // The single-element list goes to the host listener together with this fragment and the
        // control's view bean.
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

}
