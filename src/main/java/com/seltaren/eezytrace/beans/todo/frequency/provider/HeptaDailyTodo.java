/*
 * Keeps DailyTodo's daily period and overrides only the expected count: seven records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Seven times a day.
 */
public class HeptaDailyTodo extends DailyTodo {

	public HeptaDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 7;
	}

}
