/*
 * Keeps DailyTodo's daily period and overrides only the expected count: three records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Three times a day.
 */
public class TriDailyTodo extends DailyTodo {

	public TriDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 3;
	}

}
