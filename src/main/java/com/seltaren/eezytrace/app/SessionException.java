/*
 * Session-layer exception that passes an integer error code, a message and, optionally, a cause
 * straight to PlatformException's matching constructors.
 */
package com.seltaren.eezytrace.app;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Erreur Globale du composant Application
 */
public class SessionException extends PlatformException {
	

	/**
	 * Unique identifier 
	 */
	private static final long serialVersionUID = -8832390167943260385L;

	public SessionException(int codeException, String detailMessage, Throwable throwable) {
		super(codeException, detailMessage, throwable);
	}

	public SessionException(int codeException, String detailMessage) {
		super(codeException, detailMessage);
	}
	
	
}
