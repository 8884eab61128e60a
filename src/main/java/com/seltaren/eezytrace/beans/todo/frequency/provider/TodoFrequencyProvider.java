package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.beans.FrequencyProvider;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.TimeHelper;

import java.util.Calendar;

/**
 * Frequency of a todo: its period (start, end and next run dates) and the number of records
 * expected in each period.
 */
public abstract class TodoFrequencyProvider extends FrequencyProvider {

	public TodoFrequencyProvider() throws PlatformException {
		super();
	}

	/**
	 * Without a site calendar, both the start and the end are today at midnight.
	 */
	@Override
	public Calendar initCalendarByDefault(Calendar calendar, boolean isStartDate) {
		return TimeHelper.setCalendarWithoutTime(calendar);
	}

	public abstract int getTodoExpected();
}
