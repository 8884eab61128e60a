/*
 * Keeps WeeklyTodo's weekly period and overrides only the expected count: three records per week.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Three times a week.
 */
public class TriWeeklyTodo extends WeeklyTodo {

	public TriWeeklyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 3;
	}

}
