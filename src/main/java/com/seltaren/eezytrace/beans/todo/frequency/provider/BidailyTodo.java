/*
 * Keeps DailyTodo's daily period and overrides only the expected count: two records per day.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Twice a day.
 */
public class BidailyTodo extends DailyTodo {

	public BidailyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 2;
	}

}
