/*
 * Maps dates onto three-month quarters that begin in January, April, July and October. The start
 * goes to the first day of its quarter and the end to the last millisecond of it. The next run is
 * the first day of the next quarter. One item is expected per quarter, and calculation is never
 * held back.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class QuarterTodo extends TodoFrequencyProvider {

	public QuarterTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		int month = refDate.get(Calendar.MONTH);
		// Zero-based months divide into quarter indexes 0 to 3: May is month 4, 4 / 3 = 1, so the
		// start month is 3, which is April.
		int quarter = month / 3;
		refDate.set(Calendar.MONTH, quarter * 3);
		return refDate.getTime();
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		int month = refDate.get(Calendar.MONTH);
		int quarter = month / 3;
		// May gives (1 + 1) * 3 = 6, so July 1, then June 30 at 23:59:59.999 after the millisecond
		// step. In the last quarter the result is 12, which a lenient calendar resolves to January
		// of the next year.
		refDate.set(Calendar.MONTH, (quarter + 1) * 3);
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
		int quarter = month / 3;
		// A start in November gives quarter 3 and month 12, which rolls over to January 1 of the
		// next year.
		refDate.set(Calendar.MONTH, (quarter + 1) * 3);
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return true;
	}

}
