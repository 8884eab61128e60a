/*
 * Keeps MonthlyTodo's monthly period and overrides only the expected count: two records per month.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Twice a month.
 */
public class BimonthlyTodo extends MonthlyTodo {

	public BimonthlyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 2;
	}

}
