/*
 * Keeps AnnualTodo's period and overrides only the expected count: ten records in each of its
 * periods.
 */
package com.seltaren.eezytrace.beans.todo.frequency.provider;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Ten times a year.
 */
public class TenTimesPerYearTodo extends AnnualTodo {

	public TenTimesPerYearTodo() throws PlatformException {
		super();
	}

	@Override
	public int getTodoExpected() {
		return 10;
	}

}
