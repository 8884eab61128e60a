/*
 * Checked base exception for the app that carries an int code, such as a CodeException constant,
 * alongside the message and optional cause; getCodeException returns the code.
 */
package com.seltaren.eezytrace.common.exception;

public class PlatformException extends Exception {

	private static final long serialVersionUID = -3726916226553649410L;

	private int mCodeException;

	public PlatformException(int codeException, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		mCodeException = codeException;
	}

	public PlatformException(int codeException, String detailMessage) {
		super(detailMessage);
		mCodeException = codeException;
	}

	public int getCodeException() {
		return mCodeException;
	}

}
