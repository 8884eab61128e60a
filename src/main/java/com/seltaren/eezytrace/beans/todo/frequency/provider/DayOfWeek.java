package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * A todo due on one day of the week: it runs from that day to the end of its week, once.
 */
public abstract class DayOfWeek extends WeeklyTodo {

	public DayOfWeek() throws PlatformException {
		super();
	}

}
