package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.CalendarRangeDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * Lets the user pick a date range with two taps and pushes each change to the parent
 * CalendarRangeDialog. The first tap sets the start, the second sets the stop, and a further tap
 * restarts or clears the range.
 */
public class CalendarRangeFragment extends Fragment {

	// object that display calendar date
	private MaterialCalendarView mCalendarView;
	// bounds of the selected range and the current day
	private CalendarDay mStartDate;
	private CalendarDay mStopDate;
	private CalendarDay mCurrentCalendarDay;
	// number of date selected
	private int mNumberDateSelected;
	// decorator to mark the range date selected
	private DayDecorator mRangeEventDecorator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_calendar_range, null);

		mCalendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
		// Initialize the calendar view
		initCalendar();

		return rootView;
	}

	/**
	 * Calendar initialization
	 */
	private void initCalendar() {

		// This one Calendar both marks today and caps the selectable range, so no day after today
		// can be picked.
		final Calendar calendar = GregorianCalendar.getInstance();
		// mark current date
		addCurrentDate(calendar);
		// forbidden to take a date greater than the current date
		mCalendarView.state().edit().setMaximumDate(calendar).commit();
		// initialize number of date selected
		mNumberDateSelected = 0;
		// event for catching date change
		mCalendarView.setOnDateChangedListener(new DateChangeListener());
		// sets a decorator that apply a background to every date except the current one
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

	/**
	 * Add Current Date in calendar
	 * @param calendar
	 */
	private void addCurrentDate(Calendar calendar) {
		// mark current date
		mCurrentCalendarDay = CalendarDay.from(calendar);
		ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
		calendarDays.add(mCurrentCalendarDay);
		// The true flag selects the drawable for the current day rather than the range drawable.
		DayDecorator eventDecorator = new DayDecorator(calendarDays, true);
		mCalendarView.addDecorator(eventDecorator);
	}

	/**
	 * When the user choses a range of 2 dates, all dates in between are
	 * selected. Colours them.
	 */
	private void addRangeSelectedDate() {
		// Precondition: mStartDate is not after mStopDate. The listener swaps the dates to keep
		// this, otherwise the loop below would add no days.
		if (mStartDate != null && mStopDate != null) {

			ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mStartDate.getDate());
			// cal is the same object as calendar. The walk is inclusive of both ends, so a start
			// on the 3rd and a stop on the 5th gives 3 days.
			Calendar cal = calendar;
			while (!cal.getTime().after(mStopDate.getDate())) {
				calendarDays.add(CalendarDay.from(cal));
				mCalendarView.setDateSelected(cal, true);
				// increments day date
				cal.add(Calendar.DATE, 1);
			}

			// Only the latest range decorator is kept. removeRangeSelectedDate must run before
			// another range is drawn, and the listener's states ensure it does.
			mRangeEventDecorator = new DayDecorator(calendarDays, false);
			mCalendarView.addDecorator(mRangeEventDecorator);
		}
	}

	/**
	 * To remove selected dates in the calendar
	 */
	private void removeRangeSelectedDate() {
		// removes the decorator
		if (mRangeEventDecorator != null) {
			for (CalendarDay day : mRangeEventDecorator.dates) {
				mCalendarView.setDateSelected(day, false);
			}
			mCalendarView.removeDecorator(mRangeEventDecorator);
			// Needed so the removed background is redrawn at once.
			mCalendarView.invalidateDecorators();
		}
	}
	
	/**
	 * Refresh the dates selected in the parent {@link CalendarRangeDialog}
	 */
	private void refreshRangeDatesInDialog(){
		// initialize a range of dates selected
		Fragment fragment = getParentFragment();
		// Without a CalendarRangeDialog parent, selection changes are not reported anywhere.
		if (fragment != null && fragment instanceof CalendarRangeDialog) {
			if (mStartDate != null && mStopDate != null) {
				// The stop is sent as 23:59:59.999 so that the whole last day falls inside the
				// range.
				Calendar calendarStop = mStopDate.getCalendar();
				calendarStop.set(Calendar.HOUR_OF_DAY, 23);
				calendarStop.set(Calendar.MINUTE, 59);
				calendarStop.set(Calendar.SECOND, 59);
				calendarStop.set(Calendar.MILLISECOND, 999);
				((CalendarRangeDialog)fragment).setRangeDates(mStartDate.getDate(), calendarStop.getTime());
			} else if (mStartDate != null) {
				((CalendarRangeDialog)fragment).setRangeDates(mStartDate.getDate(), null);
			} else {
				((CalendarRangeDialog)fragment).setRangeDates(null, null);
			}
		}
	}

	/**
	 * Decorate several days with the same dayViewDecorator
	 */
	private class DayDecorator implements DayViewDecorator {

		private boolean mCurrentDayDecorator;
		private final HashSet<CalendarDay> dates;

		public DayDecorator(Collection<CalendarDay> dates, boolean currentDayDecorator) {
			// Copied into a set because shouldDecorate is asked once for every visible day.
			this.dates = new HashSet<>(dates);
			mCurrentDayDecorator = currentDayDecorator;
		}

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return dates.contains(day);
		}

		@Override
		public void decorate(DayViewFacade view) {
			if (mCurrentDayDecorator) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_border_date_current));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_border_date_range));
			}
		}
	}

	/**
	 * Event for catching date change
	 */
	private class DateChangeListener implements OnDateSelectedListener {
		@Override
		public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
			// mNumberDateSelected holds the state: 0 means nothing picked, 1 means the start only,
			// 2 means a full range.
			if (mNumberDateSelected == 0) {
				mStartDate = date;
				mNumberDateSelected++;
				refreshRangeDatesInDialog();
			} else if (mNumberDateSelected == 1 && selected) {
				// Selecting the start day again leaves the state at 1.
				if (!date.getDate().equals(mStartDate.getDate())) {
					if (date.getDate().after(mStartDate.getDate())) {
						mStopDate = date;
					} else {
						mStopDate = mStartDate;
						mStartDate = date;
					}
					refreshRangeDatesInDialog();
					mNumberDateSelected++;
					addRangeSelectedDate();
				}
			} else {
				// This is reached with a range shown, or when a day is deselected. A new selection
				// restarts the range from that day, and a deselection clears everything.
				if (selected) {
					mStartDate = date;
					mStopDate = null;
					refreshRangeDatesInDialog();
					mNumberDateSelected = 1;
					removeRangeSelectedDate();
				} else {
					mStartDate = null;
					mStopDate = null;
					refreshRangeDatesInDialog();
					mNumberDateSelected = 0;
					mCalendarView.setDateSelected(date, false);
					removeRangeSelectedDate();
				}
			}
		}

	}
}
