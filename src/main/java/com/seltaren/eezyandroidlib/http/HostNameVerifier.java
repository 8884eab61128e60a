package com.seltaren.eezyandroidlib.http;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

/**
 * The standard host check runs afterwards, unless a wildcard CN matches first.
 */
public class HostNameVerifier extends AbstractVerifier {

	private final static String WILDCARD = "*.";

	@Override
	public void verify(final String host, final String[] cns, final String[] subjectAlts)
			throws SSLException {
		if (cns != null) {
			// Check that cn is allowed for the URL domain
			for (int i = 0; i < cns.length; i++) {
				String cnField = cns[i];
				// A CN "*.x" is accepted only when the host equals "x" exactly, ignoring case. For
				// "*.example.com", host "example.com" passes here, while "a.example.com" is left
				// to the standard check.
				if (cnField != null && cnField.startsWith(WILDCARD)) {
					// Wildcard CN. Strip wildcard characters and compare the rest
					if (cnField.substring(WILDCARD.length()).equalsIgnoreCase(host)) {
						return;
					}
				}
			}
		}
		// The false argument turns off strict subdomain matching in the standard check.
		verify(host, cns, subjectAlts, false);
	}
}
