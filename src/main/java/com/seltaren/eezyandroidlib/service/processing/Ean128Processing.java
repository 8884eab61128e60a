/*
 * Runs a scanned string through Gs1Processor. A faulty result becomes a PlatformException with
 * code 80, and otherwise the result list is copied into a new list in order. A repeated element
 * stops decoding with an exception. Static helpers trim or pad strings.
 */
package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;

import com.seltaren.eezyandroidlib.exception.PlatformException;

import java.util.ArrayList;
import java.util.List;

public final class Ean128Processing {
	
	public static List<Gs1Element> decodeEan128BarCode(String value, Context context) throws PlatformException {
		List<Gs1Element> returnElements = new ArrayList<Gs1Element>();

		boolean toastShowed = false;

		Gs1Processor gs1proc = new Gs1Processor(context);
		gs1proc.process(value);
		if (gs1proc.isFaulty()) {
			String fullError = "";
			// The message starts with the processor's error info, or "Unknown error" when that is
			// null or empty. An error element adds a new line, its identifier in parentheses, an
			// optional value and its name, for example "bad length\r\n(10) ABC - batch".
			if (gs1proc.getErrorInfo() != null && gs1proc.getErrorInfo().length() > 0) {
				fullError += gs1proc.getErrorInfo();
			} else {
				fullError += "Unknown error";
			}
			if (gs1proc.getErrorElement() != null) {
				fullError += "\r\n(" + gs1proc.getErrorElement().getIdentifier() + ")";
				if (gs1proc.getErrorElement().getValue() != null && !gs1proc.getErrorElement().getValue().equals("")) {
					fullError += " " + gs1proc.getErrorElement().getValue();
				}
				fullError += " - " + gs1proc.getErrorElement().getName();
				throw new PlatformException(80, fullError);
			}
			// Without an error element, only the error info (or "Unknown error") is
			// thrown.
			throw new PlatformException(80, fullError);
		} else {
			for (Gs1Element element : gs1proc.getResultList()) {
				// contains relies on Gs1Element equality, so the first repeat reaches the throw
				// below.
				if (!returnElements.contains(element)) {
					returnElements.add(element);
				} else {
					// a duplicate element aborts decoding
					if (!gs1proc.isFaulty() && !toastShowed) {
						throw new PlatformException(80, "element is empty");
					}
				}
			}
		}

		return returnElements;
	}

	/**
	 * Left trim
	 */
	public static String ltrim(String source) {
	    int i = 0;
	    // Stops at the first non-whitespace character, so "  ab" gives i=2 and returns "ab". An
	    // all-whitespace string returns "".
	    while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
	        ++i;
	    }
	    return source.substring(i);
	}

	public static String ltrim(String source, char symbol) {
	    int i = 0;
	    while (i < source.length() && source.charAt(i) == symbol) {
	        ++i;
	    }
	    return source.substring(i);
	}

	/**
	 * Right trim
	 */
	public static String rtrim(String source) {
	    // Scans back from the last index. An empty or all-whitespace string ends at i=-1 and
	    // returns "".
	    int i = source.length() - 1;
	    while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
	        --i;
	    }
	    return source.substring(0, i + 1);
	}

	public static String rtrim(String source, char symbol) {
	    int i = source.length() - 1;
	    while (i >= 0 && source.charAt(i) == symbol) {
	        --i;
	    }
	    return source.substring(0, i + 1);
	}

	public static String rpad(String s, int n) {
	     // Left-aligns s in a field of n characters, so "ab" with n=4 becomes "ab  ". A longer s
	     // is returned whole.
	     return String.format("%1$-" + n + "s", s);  
	}

	public static String lpad(String s, int n) {
	    // Right-aligns s, so "ab" with n=4 becomes "  ab".
	    return String.format("%1$" + n + "s", s);  
	}
}
