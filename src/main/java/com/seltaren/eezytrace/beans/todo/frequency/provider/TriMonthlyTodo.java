/*
 * Keeps MonthlyTodo's monthly period and overrides only the expected count: three records per
 * month.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Three times a month.
 */
public class TriMonthlyTodo extends MonthlyTodo {

	public TriMonthlyTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 3;
	}

}
