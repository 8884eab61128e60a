/*
 * Checked exception for network access failures. Its code, message and optional cause go unchanged
 * to PlatformException, where getCodeException returns the code.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception related to network access.
 *
 */
public class NetworkException extends PlatformException {

	private static final long serialVersionUID = -6071596858820759794L;

	public NetworkException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}
	
	public NetworkException(int codeException, String detailMessage){
		super(codeException, detailMessage);
	}

}
