package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class SundayTodo extends DayOfWeek {

	public SundayTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		// Which Sunday is chosen depends on the calendar's first day of week. With Monday-first
		// weeks a Wednesday start goes to the Sunday after it; with Sunday-first weeks it goes to
		// the Sunday before.
		if (this.isReadyToCalculate(section)) {
			if (refDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				refDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		} else
			refDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return refDate.getTime();
	}

	@Override
	public Date getNextRunDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		// The code adds a week before pinning the weekday, so the result is the Sunday of the
		// following week.
		refDate.add(Calendar.WEEK_OF_MONTH, 1);
		refDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return this.isWeekWorkingDay(Calendar.SUNDAY, section);
	}

}
