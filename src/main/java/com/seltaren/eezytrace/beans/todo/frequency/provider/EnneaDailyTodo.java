/*
 * Keeps DailyTodo's daily period and overrides only the expected count: nine records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Nine times a day.
 */
public class EnneaDailyTodo extends DailyTodo {

	public EnneaDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 9;
	}

}
