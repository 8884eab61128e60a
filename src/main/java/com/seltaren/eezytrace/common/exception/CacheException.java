/*
 * PlatformException subtype for cache failures; both constructors pass the numeric code and
 * message, plus an optional cause, straight to the parent.
 */
package com.seltaren.eezytrace.common.exception;

public class CacheException extends PlatformException {

	private static final long serialVersionUID = -156638218581178244L;

	public CacheException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}

	public CacheException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}

}
