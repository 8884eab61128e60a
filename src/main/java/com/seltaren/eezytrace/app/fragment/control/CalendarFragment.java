/*
 * Shows a date control on a calendar widget and reports the chosen day as a DATE response. When
 * the view is built, the selectable range is set from the control's creation date plus the min and
 * max day offsets, widened by the tolerances. A stored response is preselected. Secondary DLC and
 * DLV retail formats may instead preselect the creation date shifted by the DLC. A mandatory
 * control may fall back to today. Each selection goes to the listener and to the hosting
 * activity's result text, and tapping the selected day again clears it. Finished records show only
 * the stored date, with no listener attached.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(CalendarFragment.class);

    /**
     * Base date for the range offsets and the DLC preselection.
     */
    private Date mCreationDate;
    /**
     * Secondary DLC in days. It is only assigned in the editable branch, and while null the DLC
     * label is hidden.
     */
    private Integer mDLCValue;
    /**
     * Day currently chosen. DateChangeListener compares it with the tapped day to detect a second
     * tap on the same day.
     */
    private Date mDateSelected = null;

    private TypeControl mTypeControl;
    private MaterialCalendarView mCalendarView;
    private TextView mDLCSecondaire;
    /**
     * Today as a CalendarDay, set only by addCurrentDate. The anonymous decorator skips this day
     * so it keeps the current-day border.
     */
    private CalendarDay mCurrentCalendarDay;
    private SimpleDateFormat mDateFormat;

    private LinearLayout mDescriptionLayout;
    private TextView mDescriptionTypeControl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_calendar;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        mCalendarView = (MaterialCalendarView) mRootView.findViewById(R.id.calendarView);
        mDLCSecondaire = (TextView) mRootView.findViewById(R.id.dlc);
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Must exist before getCalendarResponse runs, because that method can call setResult,
        // which formats with it.
        mDateFormat = new SimpleDateFormat(getString(R.string.date_short_format), Locale.getDefault());
        mCreationDate = mControlViewBean.getCreationDate();
        // A record being finalized or finished is read-only. Range offsets of 0 around the stored
        // response make min and max the same day. If there is no stored date, addRangeDate gets
        // null and sets no bounds. No date listener is installed in this branch.
        if (mRecordViewBean != null && (mRecordViewBean.isBeingFinalized() || mRecordViewBean.isFinished())) {
            Calendar calendarResponse = getCalendarResponse();
            addRangeDate(0.0,0.0, null, null, calendarResponse);
            mCalendarView.setArrowColor(getResources().getColor(R.color.eezyWhite));
        } else if (mRecordViewBean != null) {
            // Ranges in the editable branch are measured from the creation date, not from the
            // response date.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(mCreationDate);
            Double minRange = mControlViewBean.getMinValue();
            Double maxRange = mControlViewBean.getMaxValue();
            Double maxTolerance = mControlViewBean.getMaxTolerance();
            Double minTolerance = mControlViewBean.getMinTolerance();
            Calendar calendarResponse = getCalendarResponse();
            mTypeControl = mControlViewBean.getTypeControl();
            // compareTo returning 0 on an enum means the format is exactly that constant.
            boolean isDLCSecondaire = mTypeControl.getFormat().compareTo(EnumFormat.CALENDAR_DLC_SECONDAIRE) == 0;
            boolean isDLVSecondaireRetail = mTypeControl.getFormat().compareTo(EnumFormat.CALENDAR_DLV_RETAIL_SECONDAIRE) == 0;
            if ((isDLCSecondaire || isDLVSecondaireRetail) && mRecordViewBean.getJoinedElement() != null) {
                mDLCValue = null;
                // The joined product entity's DLC takes priority. The main element list of the
                // record type is only consulted when that is null.
                if (mRecordViewBean.getJoinedElement() instanceof AbstractAuditedDataProductEntity)
                    mDLCValue = ((AbstractAuditedDataProductEntity)mRecordViewBean.getJoinedElement()).getDlcSecondaire();

                ElementList elementList = TypeControlHelper.getMainElementList(mTypeControl.getTypeRecord());

                if (mDLCValue == null && elementList != null)
                    mDLCValue = elementList.getDlcSecondaire();

                // The DLC replaces the configured max offset. Example: creation on the 10th, DLC 5
                // and max tolerance 2 make the 17th the last selectable day.
                if (mDLCValue != null) {
                    maxRange = mDLCValue.doubleValue();
                }

                // Without a stored response, preselect the creation date shifted by the secondary DLC
                if (isDLCSecondaire && calendarResponse == null) {
                    calendarResponse = Calendar.getInstance();
                    calendarResponse.setTime(mCreationDate);
                    if (mDLCValue != null)
                        calendarResponse.add(Calendar.DATE, mDLCValue);
                    setSelectDate(calendarResponse.getTime());
                    mCalendarView.setSelectedDate(calendarResponse.getTime());
                    mCalendarView.setCurrentDate(calendarResponse.getTime());
                } else if (isDLVSecondaireRetail && calendarResponse == null) {
                    calendarResponse = Calendar.getInstance();
                    calendarResponse.setTime(mCreationDate);
                    if (mDLCValue != null) {
                        calendarResponse.add(Calendar.DATE, mDLCValue);
                        setSelectDate(calendarResponse.getTime());
                        mCalendarView.setSelectedDate(calendarResponse.getTime());
                        mCalendarView.setCurrentDate(calendarResponse.getTime());
                    }
                }
            }

            addRangeDate(minRange, maxRange, minTolerance, maxTolerance, calendar);
            // Runs after addRangeDate because it reads the min and max dates to decide whether
            // today may be auto-selected.
            addCurrentDate();
            calendarDateClickable();
        }

        // The type control is fetched again through TypeControlDAO by its id. Its description is
        // shown only when it is non-blank and the layout exists.
        TypeControl typeControl = mControlViewBean.getTypeControl();
        if (typeControl != null)
            typeControl = TypeControlDAO.getInstance().findById(typeControl.getId());

        if  (typeControl != null && typeControl.getDescription() != null && !typeControl.getDescription().trim().isEmpty() &&
                mDescriptionLayout != null) {
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(typeControl.getDescription());
        }

        if (mDLCValue != null) {
            mDLCSecondaire.setText(getString(R.string.dlc_secondaire_value, mDLCValue));
        } else {
            mDLCSecondaire.setVisibility(View.GONE);
        }

        // Gives every day except today the "other" border. When mCurrentCalendarDay is still null,
        // as in the read-only branch, the condition matches every day.
        mCalendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return mCurrentCalendarDay == null || !mCurrentCalendarDay.equals(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_border_date_other));
            }
        });
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        // Assumes the view bean and its type control are non-null, unlike getSubtitleFragment,
        // which checks both.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment()  throws PlatformException {
        String subTitle = (mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty())?
                mControlViewBean.getTypeControl().getSubtitle() : null;
        return subTitle;
     }

     @Override
     protected boolean showFooterBar() {
         return true;
     }

    /**
     * Looks up the DATE response. When found, it selects and shows it, stores it in mDateSelected,
     * updates the result text and returns it as a Calendar. With no responses, the result text is
     * reset and null is returned. If responses exist but hold no date, the result text is left
     * untouched. A PlatformException is logged and null is returned.
     */
    private Calendar getCalendarResponse() {
        Calendar calendarResponse = null;

        try {
            if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                Date dateResponse = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
                if (dateResponse != null) {
                    mCalendarView.setSelectedDate(dateResponse);
                    mCalendarView.setCurrentDate(dateResponse);
                    mDateSelected = dateResponse;
                    setResult(dateResponse);
                    calendarResponse = Calendar.getInstance();
                    calendarResponse.setTime(dateResponse);
                }
            } else {
                setResult(null);
            }
        } catch (PlatformException pe) {
            mLogger.error("Error during set response date (calendar).", pe);
        }

        return calendarResponse;
    }

    /**
     * Installed only in the editable branch, so read-only records ignore taps.
     */
    private void calendarDateClickable() {
        mCalendarView.setOnDateChangedListener(new DateChangeListener());
        mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    }

    /**
     * Marks today with its own decorator. Today is auto-selected only when the control is
     * mandatory, nothing is selected yet, both bounds are set and today lies between them
     * inclusive. A missing min or max offset therefore prevents the auto-selection. Relies on
     * mTypeControl, which is assigned only in the editable branch that calls this.
     */
    private void addCurrentDate() throws PlatformException {
        Calendar calendar = GregorianCalendar.getInstance();
        mCurrentCalendarDay = CalendarDay.from(calendar);
        List<CalendarDay> calendarsDay = new ArrayList<>();
        calendarsDay.add(mCurrentCalendarDay);

        final CurrentDayDecorator eventDecorator = new CurrentDayDecorator(calendarsDay);
        mCalendarView.addDecorator(eventDecorator);
        if (mTypeControl.isMandatory() && mCalendarView.getSelectedDate() == null
                && mCurrentCalendarDay.getDate() != null
                && mCalendarView.getMinimumDate() != null
                && mCalendarView.getMaximumDate() != null
                && mCurrentCalendarDay.getDate().compareTo(mCalendarView.getMinimumDate().getDate()) >= 0
                && mCurrentCalendarDay.getDate().compareTo(mCalendarView.getMaximumDate().getDate()) <= 0) {
            mCalendarView.setSelectedDate(calendar);
            setSelectDate(calendar.getTime());
        }
    }

    /**
     * Offsets are whole days truncated by intValue, so 2.7 becomes 2. Min is base + minRange -
     * minTol and max is base + maxRange + maxTol. Example: minRange 1 with minTol 1 gives the base
     * day itself. A null bound leaves that side open, and a null base sets nothing.
     */
    private void addRangeDate(Double minRange, Double maxRange, Double minTolerance, Double maxTolerance, Calendar currentDate) {
        if (currentDate != null) {
            int minTol = 0, maxTol = 0;
            if (minTolerance != null)
                minTol = minTolerance.intValue();

            if (maxTolerance != null)
                maxTol = maxTolerance.intValue();

            if (minRange != null) {
                Calendar min = Calendar.getInstance();
                min.setTime(currentDate.getTime());
                min.add(Calendar.DATE, minRange.intValue() - minTol);
                // Each bound is committed through its own state edit.
                mCalendarView.state().edit().setMinimumDate(min).commit();
            }
            if (maxRange != null) {
                Calendar max = Calendar.getInstance();
                max.setTime(currentDate.getTime());
                max.add(Calendar.DATE, maxRange.intValue() + maxTol);
                mCalendarView.state().edit().setMaximumDate(max).commit();
            }
        }
    }

    /**
     * The order is: store the day, notify the listener, then refresh the result text shown by the
     * activity.
     */
    private void setSelectDate(Date dateSelected) throws PlatformException {
        mDateSelected = dateSelected;
        updateControl(mDateSelected);
        setResult(mDateSelected);
    }

    /**
     * Skipped when the fragment has no activity or it is finishing. The cast assumes the host is a
     * ProcessusActivity. A date shows its formatted text with state true, and null shows the
     * placeholder title with state false.
     */
    private void setResult(Date dateResult) {
        if (dateResult != null) {
            if (getActivity() != null && !getActivity().isFinishing())
                ((ProcessusActivity) getActivity()).setResultTextWithState(mDateFormat.format(dateResult), true);
        } else {
           if (getActivity() != null && !getActivity().isFinishing())
            ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), false);
        }
    }

    private void updateControl(Date date) throws PlatformException {
        // The first argument is true when setting a date and false in reInitControl when clearing
        // it. The date is converted with FormaterHelper.getUTCDate before being sent as a
        // single-item list.
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(date));
        List<ResponseBean> responses = new ArrayList<>();
        responses.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responses);
    }

    /**
     * Clears the answer by sending one DATE response with flag false and a null value.
     */
    protected void reInitControl() {
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.DATE, null);
        List<ResponseBean> responses = new ArrayList<>();
        responses.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responses);
    }

    /**
     * Applies the current-day border to the days given at construction. They are copied into a
     * HashSet so shouldDecorate can use a set lookup.
     */
    public class CurrentDayDecorator implements DayViewDecorator {

        private final HashSet<CalendarDay> dates;

        public CurrentDayDecorator(Collection<CalendarDay> dates) {
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_border_date_current));
        }
    }

    /**
     * A tap on the day already held in mDateSelected deselects it: the widget selection is
     * cleared, an empty response is sent and the result text is reset. Any other day becomes the
     * selection. Matching is done at day level through CalendarDay.from. A PlatformException is
     * logged, not rethrown.
     */
    private class DateChangeListener implements OnDateSelectedListener {

        @Override
        public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
            try {
                if (mDateSelected != null && CalendarDay.from(mDateSelected).equals(date)) {
                    mDateSelected = null;
                    mCalendarView.clearSelection();
                    reInitControl();
                    setResult(null);
                } else {
                    setSelectDate(date.getDate());
                }
            } catch (PlatformException pe) {
                mLogger.error(getActivity(), "Problem during update control.", pe);
            }
        }
    }
}
