/*
 * Shows a date-range filter dialog with cancel and OK buttons and a CalendarRangeFragment as its
 * body. Dates reach the dialog through setRangeDates. On OK, the listener passes them to the
 * fragment given at construction, but only when that fragment is an EezyTraceRecordsListFragment,
 * and then dismisses. A start date without a stop date is widened to cover that whole day.
 */
package com.seltaren.eezytrace.app.dialog;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.CalendarRangeFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceRecordsListFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>This class is used to display the calendar dialog</p>
 */
@SuppressLint("ValidFragment")
public class CalendarRangeDialog extends EezyDialog {

    /**
     * Both dates start as null; with no start date, OK only dismisses the dialog.
     */
    private Date mStartDate;
    private Date mStopDate;

    private EezyDialogListener mListener = new EezyDialogListener() {

        @Override
        public void onNegativeButtonClicked() {
            getDialog().dismiss();
        }

        @Override
        public void onNeutralButtonClicked() {
            // Nothing
        }

        @Override
        public void onPositiveButtonClicked() {
            // Start only: the stop becomes the end of the start's day in the default time zone.
            // For example, a start at 09:15 gives a stop at 23:59:59.999 on the same day. The
            // final argument false marks this single-day case.
            if (mStartDate != null && mStopDate == null) {
                mStopDate = mStartDate;

                Calendar calendarStop = Calendar.getInstance();
                // Only the time fields are overwritten below, so the calendar keeps the start's
                // day.
                calendarStop.setTime(mStopDate);
                calendarStop.set(Calendar.HOUR_OF_DAY, 23);
                calendarStop.set(Calendar.MINUTE, 59);
                calendarStop.set(Calendar.SECOND, 59);
                calendarStop.set(Calendar.MILLISECOND, 999);
                mStopDate = calendarStop.getTime();

                // Other listener types are ignored, and the dialog still dismisses.
                if(frag_listener instanceof EezyTraceRecordsListFragment)
                    ((EezyTraceRecordsListFragment) frag_listener).filterHistoryByDate(mStartDate, mStopDate, false);
            } else if (mStartDate != null) {
                // Both dates are set here; they are passed unchanged with true as the final
                // argument.
                if(frag_listener instanceof EezyTraceRecordsListFragment)
                    ((EezyTraceRecordsListFragment) frag_listener).filterHistoryByDate(mStartDate, mStopDate, true);
            }
            getDialog().dismiss();
        }
    };

    /**
     * Fragment that receives the filter; it is set only by the constructor.
     */
    Fragment frag_listener;

    /**
     * The ValidFragment lint check is suppressed because this fragment takes a constructor
     * argument instead of having only an empty constructor.
     */
    @SuppressLint("ValidFragment")
    public CalendarRangeDialog(Fragment fragmentListener){
        frag_listener = fragmentListener;
    }

    @Override
    protected String getTextTitleBar() {
        return getString(R.string.filter_date).toUpperCase();
    }

    @Override
    protected int getBackgroundColorTitleBar() {
        return R.color.eezyBlue;
    }

    @Override
    protected EezyDialogListener getDialogListener() {
        return mListener;
    }

    @Override
    protected EnumDialogFooterBar[] getButtonsFooterBar() {
        return new EnumDialogFooterBar[] {
                EnumDialogFooterBar.NEGATIVE_BUTTON, EnumDialogFooterBar.POSITIVE_BUTTON
        };
    }

    @Override
    protected void initButtonsFooterBar() {
        mNegativeButton.setText(getString(R.string.filter_btn_cancel).toUpperCase());
        mPositiveButton.setText(getString(R.string.filter_btn_ok).toUpperCase());
    }

    @Override
    protected void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        CalendarRangeFragment fragment = new CalendarRangeFragment();
        transaction.replace(R.id.eezyDialogFragmentContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * <p>Method used to set the range dates set from the calendar.</p>
     * @param startDate The start Date.
     * @param stopDate The stop Date.
     */
    public void setRangeDates(Date startDate, Date stopDate) {
        // The values are read only when OK is pressed, so the last call before then wins. A null
        // stop date triggers the single-day widening.
        mStartDate = startDate;
        mStopDate = stopDate;
    }
}
