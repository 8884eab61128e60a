/*
 * Keeps WeeklyTodo's weekly period and overrides only the expected count: four records per week.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Four times a week.
 */
public class QuadriWeeklyTodo extends WeeklyTodo {

	public QuadriWeeklyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 4;
	}

}
