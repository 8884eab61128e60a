/*
 * Checked exception for cache manager failures. Both constructors hand the numeric code, the
 * message and the optional cause straight to PlatformException.
 */
package com.seltaren.eezyandroidlib.exception;

/**
 * Exception identified in the Cache Manager process.
 *
 */
public class CacheException extends PlatformException {

    private static final long serialVersionUID = -156638218581178244L;

    public CacheException(int codeException, String detailMessage, Throwable throwable) {
        super(codeException, detailMessage, throwable);
    }

    public CacheException(int codeException, String detailMessage){
        super(codeException, detailMessage);
    }
}
