/*
 * Keeps WeeklyTodo's weekly period and overrides only the expected count: two records per week.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Twice a week.
 */
public class BiWeeklyTodo extends WeeklyTodo {

	public BiWeeklyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 2;
	}

}
