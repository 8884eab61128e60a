/*
 * Builds the value of a request authorization header. getAuthorization copies the tablet code and
 * secret from the session into the shared AuthorizationSignature, stamps it with the current time
 * and has it compute the signature. It then joins the scheme, credentials, signature, timestamp,
 * MAC address, SDK level and app version into one string. The signature object is modified on
 * every call.
 */
package com.seltaren.eezytrace.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;

import java.util.GregorianCalendar;

public final class AuthorizationProvider {
	
	private static final String PREFIX_ALGORITHM = "EEZY-";
	private static final String CREDENTIALS_KEY = "Credentials";
	private static final String SIGNATURE_KEY = "Signature";
	private static final String TIMESTAMP_KEY = "Timestamp";
	private static final String ADDRESSMAC_KEY = "AdressMac";
	
	private static final String SDK_VERSION_KEY = "sdkVersion";
	private static final String APP_VERSION_KEY = "appVersion";
	private static final String APP_CODE_KEY = "appCode";
	
	private static final String SEPARATOR_KEY_VALUE = "=";
	private static final String SEPARATOR_PARAMS = ";";

	protected EezyTraceApplication mApplication;
	private static final Logger mLogger = Logger.getLogger(AuthorizationProvider.class);

	private AuthorizationSignature authorizationSignature;

	public AuthorizationProvider(EezyTraceApplication application, AuthorizationSignature authSignature) {
		this.authorizationSignature  = authSignature;
		this.mApplication = application;
	}
	
	public String getAuthorization() throws PlatformException {

		// Checked first because every later step writes to or reads from the signature object.
		if (authorizationSignature == null) {
			throw new PlatformException(CodeException.AUTHORIZATION_SIGNATURE, "Authorization Signature must not be null.");
		}

		// Code and secret are reloaded from the session on each call, so changes to the stored
		// values apply to the next header.
		this.authorizationSignature.setTabletCode(SessionApplication.getInstance().getTabletCode(mApplication));
		this.authorizationSignature.setTabletSecret(SessionApplication.getInstance().getTabletSecret(mApplication));
		
		String addressMac = mApplication.getMacAddress();
		int sdkVersion = Build.VERSION.SDK_INT;
        String appVersion = "";
        Integer appCode = null;
        // If the package lookup fails, the header is still built, with an empty appVersion and
        // appCode printed as null.
        try {
            PackageInfo pInfo = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.error("Name application not found.", new PlatformException(CodeException.STANDARD_EXCEPTION, "standard exception"));
        }
		
		String algo = this.authorizationSignature.getRequestAlgo().getAlgo();
		String tabletCode = authorizationSignature.getTabletCode();
		// The time must be set before generateSignature, which hashes it, and the same Date is
		// sent as Timestamp, so both values match.
		this.authorizationSignature.setTimeRequest(new GregorianCalendar().getTime());		
		
		String signature = authorizationSignature.generateSignature();
		
		// Shape: "EEZY-HMAC-SHA2
		// Credentials=<code>;Signature=<base64>;Timestamp=<millis>;AdressMac=<mac>;sdkVersion=<int>;appVersion=<name>;appCode=<int>",
		// with no separator after appCode.
		return PREFIX_ALGORITHM + algo + " "
				+ CREDENTIALS_KEY + SEPARATOR_KEY_VALUE + tabletCode + SEPARATOR_PARAMS
				+ SIGNATURE_KEY + SEPARATOR_KEY_VALUE + signature + SEPARATOR_PARAMS
				+ TIMESTAMP_KEY + SEPARATOR_KEY_VALUE + this.authorizationSignature.getTimeRequest().getTime()  + SEPARATOR_PARAMS
				+ ADDRESSMAC_KEY + SEPARATOR_KEY_VALUE + addressMac  + SEPARATOR_PARAMS
				+ SDK_VERSION_KEY + SEPARATOR_KEY_VALUE + sdkVersion  + SEPARATOR_PARAMS
                + APP_VERSION_KEY + SEPARATOR_KEY_VALUE + appVersion  + SEPARATOR_PARAMS
                + APP_CODE_KEY + SEPARATOR_KEY_VALUE + appCode;

	}

}
