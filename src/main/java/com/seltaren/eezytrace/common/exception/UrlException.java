/*
 * PlatformException subtype for URL problems that adds no state and forwards code, message and
 * optional cause to the parent constructors.
 */
package com.seltaren.eezytrace.common.exception;

public class UrlException extends PlatformException {

	private static final long serialVersionUID = -1204079009132336932L;

	public UrlException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}

	public UrlException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}
}
