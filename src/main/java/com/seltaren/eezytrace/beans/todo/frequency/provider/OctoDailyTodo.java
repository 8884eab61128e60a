/*
 * Keeps DailyTodo's daily period and overrides only the expected count: eight records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Eight times a day.
 */
public class OctoDailyTodo extends DailyTodo {

	public OctoDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 8;
	}

}
