/*
 * Keeps DailyTodo's daily period and overrides only the expected count: five records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Five times a day.
 */
public class PentaDailyTodo extends DailyTodo {

	public PentaDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 5;
	}

}
