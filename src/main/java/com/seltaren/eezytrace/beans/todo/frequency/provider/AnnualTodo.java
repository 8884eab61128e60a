/*
 * Maps a section's reference dates onto whole calendar years. The start is pulled back to January
 * 1 and the end is pushed to the last millisecond of its year. The next run is January 1 of the
 * following year. One item is expected per year, and calculation is never held back.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;

import java.util.Calendar;
import java.util.Date;

public class AnnualTodo extends TodoFrequencyProvider {

	public AnnualTodo() throws PlatformException {
		super();
	}

	@Override
	public Date getStartDate(Section section) {
		Calendar refDate = this.getStartCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		refDate.set(Calendar.MONTH, Calendar.JANUARY);
		return refDate.getTime();
	}

	@Override
	public Date getEndDate(Section section) {
		Calendar refDate = this.getEndCalendar(section);
		refDate.set(Calendar.DAY_OF_MONTH, 1);
		refDate.set(Calendar.MONTH, Calendar.JANUARY);
		// Example: an end in May 2024 becomes January 1, 2025, and is then passed through the
		// work-calendar adjustment.
		refDate.add(Calendar.YEAR, 1);
		refDate = this.ajustEndDateIfWorkCalendar(refDate);
		// Removing one millisecond makes the bound inclusive: with no adjustment, January 1, 2025
		// becomes December 31, 2024 at 23:59:59.999.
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
		refDate.set(Calendar.MONTH, Calendar.JANUARY);
		refDate.add(Calendar.YEAR, 1);
		return refDate.getTime();
	}

	@Override
	public boolean isReadyToCalculate(Section section) {
		return true;
	}

}
