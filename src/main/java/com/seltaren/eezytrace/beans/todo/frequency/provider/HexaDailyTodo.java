/*
 * Keeps DailyTodo's daily period and overrides only the expected count: six records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Six times a day.
 */
public class HexaDailyTodo extends DailyTodo {

	public HexaDailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 6;
	}

}
