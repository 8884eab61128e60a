/*
 * Checked exception for session problems. It passes the code, the message and the optional cause
 * directly to PlatformException, which keeps the code.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception related to the session.
 *
 */
public class SessionException extends PlatformException {

	private static final long serialVersionUID = -8832390167943260385L;

	public SessionException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
	
	public SessionException(int codeException, String detailMessage){
		super(codeException, detailMessage);
	}

}
