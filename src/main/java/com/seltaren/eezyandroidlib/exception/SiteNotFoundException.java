/*
 * Checked exception raised when a site cannot be found. Both constructors forward the numeric
 * code, the message and the optional cause to PlatformException.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception triggered when a site is not found.
 *
 */
public class SiteNotFoundException extends PlatformException {

    private static final long serialVersionUID = -6049720763119233770L;

    public SiteNotFoundException(int codeException, String detailMessage, Throwable throwable) {
        super(codeException, detailMessage, throwable);
    }

    public SiteNotFoundException(int codeException, String detailMessage){
        super(codeException, detailMessage);
    }
}
