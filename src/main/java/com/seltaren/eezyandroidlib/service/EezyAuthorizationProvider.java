/*
 * Builds an authorization header string from device and app details plus a signature computed by
 * an EezyAuthorizationSignature. Each getAuthorization call copies the tablet code and secret from
 * the application's session into the shared signature object. It then stamps the current time on
 * it, asks it for a signature and joins everything into one semicolon-separated string. Because
 * the signature object is overwritten on every call, its code, secret and time match the most
 * recently built header.
 */
package com.seltaren.eezyandroidlib.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

import java.util.GregorianCalendar;

public class EezyAuthorizationProvider {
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

    /**
     * Supplies the algorithm name, holds the credentials and request time, and computes the
     * signature; getAuthorization overwrites its code, secret and time before each use.
     */
    private EezyAuthorizationSignature authorizationSignature;

    /**
     * Android application context
     */
    protected EezyApplication mApplication;

    private static final Logger mLogger = Logger.getLogger(EezyAuthorizationProvider.class);

    public EezyAuthorizationProvider(EezyApplication application, EezyAuthorizationSignature authSignature) {
        this.authorizationSignature = authSignature;
        this.mApplication = application;
    }

    /**
     * The result has the form EEZY-<algo>
     * Credentials=<code>;Signature=<base64>;Timestamp=<ms>;AdressMac=<mac>;sdkVersion=<int>;appVersion=<name>;appCode=<int>,
     * and with the default algorithm it starts "EEZY-HMAC-SHA2 Credentials=". A null signature
     * object fails at once with PlatformException code 30.
     */
    public String getAuthorization() throws PlatformException {
        if (authorizationSignature == null) {
            throw new PlatformException(30, "Authorization Signature must not be null.");
        }
        authorizationSignature.setTabletCode(mApplication.getSession().getTabletCode(mApplication));
        authorizationSignature.setTabletSecret(mApplication.getSession().getTabletSecret(mApplication));

        String addressMac = mApplication.getMacAddress();
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String appVersion = "";
        Integer appCode = null;
        try {
            PackageInfo pInfo = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged: appVersion stays empty and appCode stays
            // null, which the concatenation below writes as the text null.
            mLogger.error("Name application not found.", new PlatformException(1, "standard exception"));
        }
        String algo = authorizationSignature.getRequestAlgo().getAlgo();
        String tabletCode = authorizationSignature.getTabletCode();

        // The time has to be set before generateSignature, which folds its millisecond value into
        // the hash; the same Date is then written as Timestamp, so both carry the identical value.
        authorizationSignature.setTimeRequest(new GregorianCalendar().getTime());

        String signature = authorizationSignature.generateSignature();

        // @formatter:off
        return PREFIX_ALGORITHM + algo + " "
                + CREDENTIALS_KEY + SEPARATOR_KEY_VALUE + tabletCode + SEPARATOR_PARAMS
                + SIGNATURE_KEY + SEPARATOR_KEY_VALUE + signature + SEPARATOR_PARAMS
                + TIMESTAMP_KEY + SEPARATOR_KEY_VALUE + authorizationSignature.getTimeRequest().getTime() + SEPARATOR_PARAMS
                + ADDRESSMAC_KEY + SEPARATOR_KEY_VALUE + addressMac + SEPARATOR_PARAMS
                + SDK_VERSION_KEY + SEPARATOR_KEY_VALUE + sdkVersion + SEPARATOR_PARAMS
                + APP_VERSION_KEY + SEPARATOR_KEY_VALUE + appVersion + SEPARATOR_PARAMS
                + APP_CODE_KEY + SEPARATOR_KEY_VALUE + appCode;
        // @formatter:on
    }
}
