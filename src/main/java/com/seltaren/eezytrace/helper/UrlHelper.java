package com.seltaren.eezytrace.helper;

import android.annotation.SuppressLint;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.UrlException;
import com.google.common.base.Strings;

@SuppressLint("DefaultLocale")
public class UrlHelper {

	public static final String PROTOCOLE_HTTP = "http";
	public static final String PROTOCOLE_HTTPS = "https";
	
	public static final String SEPARATOR = "/";
	
	public static final String URL_PREFIX_HTTP 		= PROTOCOLE_HTTP 	+ ":" + SEPARATOR + SEPARATOR;
	public static final String URL_PREFIX_HTTPS 	= PROTOCOLE_HTTPS 	+ ":" + SEPARATOR + SEPARATOR;

	
	/**
	 * Append the non-empty paths to the URL, separated by "/".
	 * @param originURL URL starting with http:// or https://
	 * @param paths paths to append
	 * @return the formatted URL
	 */
	public static String formatURL(String originURL, String... paths) throws UrlException {
		
		// A null originURL throws NullPointerException here, because toLowerCase is called on it.
		if (!originURL.toLowerCase().startsWith(URL_PREFIX_HTTP) && !originURL.toLowerCase().startsWith(URL_PREFIX_HTTPS)) {
        	
            throw new UrlException(CodeException.NETWORK_NO_PROTOCOLE, "No protocol http in URL : " + originURL);
        }
        
        String allPaths = "";
        if (paths != null && paths.length > 0) {
	        for (String path : paths) {
				// Null and empty parts are skipped; each kept part is given a leading "/" if it
				// lacks one.
				if (!Strings.isNullOrEmpty(path)) {
					if (!path.startsWith(SEPARATOR)) {
						allPaths += SEPARATOR;
					}
					allPaths += path;
				}
			}
        }
        
		if (allPaths.length() > 0) {
			
			if (originURL.endsWith(SEPARATOR) && allPaths.startsWith(SEPARATOR)) {
				allPaths = allPaths.substring(SEPARATOR.length());
			} else if (!originURL.endsWith(SEPARATOR) && !allPaths.startsWith(SEPARATOR)) {
				originURL += SEPARATOR;
			}
			originURL = originURL + allPaths;
		}
		
        return originURL;
	}
	
	
	
}
