package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

/**
 * Maps dates onto calendar weeks that begin on the calendar's first day of week. The start goes to
 * that day in its week, the end to the last millisecond before the next week begins, and the next
 * run to the first day of the following week. The class also checks whether a given weekday in the
 * start week has been reached and is a working day.
 */
public class WeeklyTodo extends TodoFrequencyProvider {

	public WeeklyTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		// The first day of week comes from the calendar's locale settings, for example Sunday in
		// the US and Monday in much of Europe.
		refDate.set(Calendar.DAY_OF_WEEK, refDate.getFirstDayOfWeek());
		return refDate.getTime();
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		// With Monday as the first day, a Wednesday end becomes the next Wednesday, then the next
		// Monday. After the millisecond step it becomes the Sunday at 23:59:59.999 that closes the
		// original week.
		refDate.add(Calendar.WEEK_OF_MONTH, 1);
		refDate.set(Calendar.DAY_OF_WEEK, refDate.getFirstDayOfWeek());
		refDate = this.ajustEndDateIfWorkCalendar(refDate);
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
        refDate.add(Calendar.WEEK_OF_MONTH, 1);
        refDate.set(Calendar.DAY_OF_WEEK, refDate.getFirstDayOfWeek());
        return refDate.getTime();
    }

	@Override
	public boolean isReadyToCalculate(Section section) {
		return true;
	}

	/**
	 * Returns false when the start has not yet reached the given day, using Calendar's numbering
	 * from SUNDAY=1 to SATURDAY=7. Sunday needs its own test because no value is below 1, so only
	 * a start on Sunday passes for it. Otherwise the date is moved to that day of its week and
	 * passed to isWorkingDay. For example, with WEDNESDAY (4), a Friday start (6) checks that
	 * week's Wednesday, while a Monday start (2) returns false.
	 */
	protected boolean isWeekWorkingDay(int day, Section section) {
		Calendar refDate = this.getStartCalendar(section);
		if ((day == Calendar.SUNDAY && refDate.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY)
				|| (refDate.get(Calendar.DAY_OF_WEEK) < day))
			return false;
		if (refDate.get(Calendar.DAY_OF_WEEK) > day)
			refDate.set(Calendar.DAY_OF_WEEK, day);
		return this.isWorkingDay(refDate, section);
	}

}
