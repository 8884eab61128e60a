/*
 * Builds an HTTP or HTTPS URL by appending path segments to a base URL. formatURL checks the
 * protocol prefix first, then joins the segments with single slashes, so callers can pass segments
 * with or without a leading slash.
 */
package com.seltaren.eezyandroidlib.helper;

import android.annotation.SuppressLint;

import com.seltaren.eezyandroidlib.exception.UrlException;
import com.google.common.base.Strings;

@SuppressLint("DefaultLocale")
public class UrlHelper {

	public static final String SEPARATOR = "/";
	

	public static final String PROTOCOLE_HTTP = "http";
	public static final String PROTOCOLE_HTTPS = "https";
	
	public static final String URL_PREFIX_HTTP = PROTOCOLE_HTTP+"://";
	public static final String URL_PREFIX_HTTPS = PROTOCOLE_HTTPS+"://";
	
	public static String formatURL(String url, String... params) throws UrlException {
		if (!url.toLowerCase().startsWith(URL_PREFIX_HTTP) && !url.toLowerCase().startsWith(URL_PREFIX_HTTPS)) {
			throw new UrlException(43, "No protocol http in URL : "+url);
		}
		String paramsUrl = "";
		if (params != null) {
			if (params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					String param = params[i];
					if (!Strings.isNullOrEmpty(param)) {
						if (!param.startsWith(SEPARATOR)) {
							paramsUrl += SEPARATOR;
						}
						paramsUrl += param;
					}
				}
			}
		}
		if (paramsUrl != null && paramsUrl.length()>0) {
	 		if (url.endsWith(SEPARATOR) && paramsUrl.startsWith(SEPARATOR)) {
	 			paramsUrl = paramsUrl.substring(SEPARATOR.length());
	 		} else if (!url.endsWith(SEPARATOR) && !paramsUrl.startsWith(SEPARATOR)) {
	 			url += SEPARATOR;
	 		}
	 		url += paramsUrl;
		}
		return url;
	}
}
