/*
 * Keeps DailyTodo's daily period and overrides only the expected count: ten records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Ten times a day.
 */
public class DecaDailyTodo extends DailyTodo {

	public DecaDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 10;
	}

}
