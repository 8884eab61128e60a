/*
 * Splits each year into two halves, January to June and July to December, and maps a section's
 * dates onto them. The start goes to the first day of its half and the end to the last millisecond
 * of its half. The next run is the first day of the following half. One item is expected per half,
 * and calculation is never held back.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class BiAnnualTodo extends TodoFrequencyProvider {

	public BiAnnualTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		int month = refDate.get(Calendar.MONTH);
		// Calendar months are zero-based, so JUNE is 5 and months 0 through 5 form the first half.
		if (month <= Calendar.JUNE)
			refDate.set(Calendar.MONTH, Calendar.JANUARY);
		else
			refDate.set(Calendar.MONTH, Calendar.JULY);
		return refDate.getTime();
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		int month = refDate.get(Calendar.MONTH);
		if (month <= Calendar.JUNE)
			refDate.set(Calendar.MONTH, Calendar.JULY);
		else {
			// In the second half the boundary is January 1 of the next year: an end in October
			// 2024 gives January 1, 2025, then December 31, 2024 at 23:59:59.999 once the
			// millisecond is removed.
			refDate.add(Calendar.YEAR, 1);
			refDate.set(Calendar.MONTH, Calendar.JANUARY);
		}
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
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		int month = refDate.get(Calendar.MONTH);
		if (month <= Calendar.JUNE)
			refDate.set(Calendar.MONTH, Calendar.JULY);
		else {
			// This is the same roll-over as for the end date: a start in September moves to
			// January 1 of the next year.
			refDate.add(Calendar.YEAR, 1);
			refDate.set(Calendar.MONTH, Calendar.JANUARY);
		}
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return true;
	}

}
