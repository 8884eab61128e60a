/*
 * Checked exception thrown by services. It forwards a numeric code and a message, with or without
 * a cause, to PlatformException's matching constructor.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception thrown by a service.
 *
 */
public class ServiceException extends PlatformException {

	private static final long serialVersionUID = -9025324205893085391L;

	public ServiceException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
	
	public ServiceException(int codeException, String detailMessage){
		super(codeException, detailMessage);
	}

}
