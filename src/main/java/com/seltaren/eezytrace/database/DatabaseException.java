/*
 * PlatformException subtype for database failures, placed in the database package; it adds no
 * state, and its two constructors forward code, message and optional cause.
 */
package com.seltaren.eezytrace.database;

import com.seltaren.eezytrace.common.exception.PlatformException;

public class DatabaseException extends PlatformException {

	private static final long serialVersionUID = 4935356130583628378L;

	public DatabaseException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}

	public DatabaseException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
}
