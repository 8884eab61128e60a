/*
 * Adds no state of its own: both constructors pass an integer code, a message and, optionally, a
 * cause straight to PlatformException, so callers can catch this type separately.
 */
package com.seltaren.eezytrace.service;

import com.seltaren.eezytrace.common.exception.PlatformException;

public class ServiceException extends PlatformException {
	
	private static final long serialVersionUID = -9025324205893085391L;

	public ServiceException(int codeException, String detailMessage,
			Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}

	public ServiceException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}

}
