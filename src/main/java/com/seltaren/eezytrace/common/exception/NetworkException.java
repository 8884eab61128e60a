/*
 * PlatformException subtype for network failures that adds no state; both constructors forward the
 * code, message and optional cause to the parent.
 */
package com.seltaren.eezytrace.common.exception;

public class NetworkException extends PlatformException {

	private static final long serialVersionUID = -6071596858820759794L;

	public NetworkException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}

	public NetworkException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}
}
