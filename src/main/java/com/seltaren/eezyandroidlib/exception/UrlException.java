/*
 * Checked exception for URL problems. It passes the code, the message and the optional cause to
 * PlatformException.
 */
package com.seltaren.eezyandroidlib.exception;

public class UrlException extends PlatformException {

	private static final long serialVersionUID = -1204079009132336932L;

	public UrlException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
	
	public UrlException(int codeException, String detailMessage){
		super(codeException, detailMessage);
	}
}
