/*
 * Maps dates onto calendar months. The start becomes the first of its month, the end the last
 * millisecond of its month, and the next run the first of the following month. One item is
 * expected per month, and calculation is never held back.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class MonthlyTodo extends TodoFrequencyProvider {

	public MonthlyTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		return refDate.getTime();
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		// The day is reset to the 1st before a month is added, which avoids clamping at month
		// ends: a January 31 end moves to February 1, then to January 31 at 23:59:59.999 once the
		// millisecond is removed.
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		refDate.add(Calendar.MONTH, 1);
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
		// This is the same first-of-month step: a start on the 20th gives the 1st of the next
		// month.
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		refDate.add(Calendar.MONTH, 1);
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return true;
	}

}
