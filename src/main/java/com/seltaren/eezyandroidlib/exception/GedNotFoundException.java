/*
 * Checked exception raised when a GED element is not found. Both constructors pass the numeric
 * code, the message and the optional cause to PlatformException.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception triggered when a GED element is not found.
 *
 */
public class GedNotFoundException extends PlatformException {

	private static final long serialVersionUID = -5049720763119233770L;

    public GedNotFoundException(int codeException, String detailMessage, Throwable throwable) {
        super(codeException, detailMessage, throwable);
    }

    public GedNotFoundException(int codeException, String detailMessage){
        super(codeException, detailMessage);
    }
}
