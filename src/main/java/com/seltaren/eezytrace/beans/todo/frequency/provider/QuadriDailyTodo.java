/*
 * Keeps DailyTodo's daily period and overrides only the expected count: four records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Four times a day.
 */
public class QuadriDailyTodo extends DailyTodo {

	public QuadriDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 4;
	}

}
