/*
 * Checked exception for database access failures. It carries a numeric code and a message, plus an
 * optional cause, through PlatformException's constructors.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception triggered by database access.
 *
 */
public class DatabaseException extends PlatformException {

	private static final long serialVersionUID = 4935356130583628378L;

	public DatabaseException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}

	public DatabaseException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
}
