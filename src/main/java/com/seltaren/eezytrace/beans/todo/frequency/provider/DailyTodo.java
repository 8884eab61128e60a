/*
 * Treats each day as its own period. The end is the last millisecond before the end calendar's
 * value, and the next run is one day after the start. A start that fails the section's working-day
 * check is moved forward one day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class DailyTodo extends TodoFrequencyProvider {

	public DailyTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		// When the working-day check fails, the start shifts one day ahead rather than being
		// rejected.
		if (!this.isReadyToCalculate(section))
			refDate.add(Calendar.DAY_OF_MONTH, 1);
		return refDate.getTime();
	}

	@Override
	public Calendar initCalendarByDefault(Calendar refDate, boolean isStartDate) {
		// The base default is applied first; only when the calendar is built for an end date is it
		// pushed forward one day.
		super.initCalendarByDefault(refDate, isStartDate);
		if (!isStartDate)
			refDate.add(Calendar.DAY_OF_MONTH, 1);
		return refDate;
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		// Taking one millisecond off turns an exclusive bound into an inclusive one: midnight of
		// the 11th becomes the 10th at 23:59:59.999.
		refDate.add(Calendar.MILLISECOND, -1);
		return refDate.getTime();
	}

	@Override
	public int getTodoExpected() {
		return 1;
	}

	@Override
	public Date getNextRunDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		refDate.add(Calendar.DAY_OF_MONTH, 1);
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return this.isWorkingDay(null, section);
	}

}
