/*
 * Turns Wi-Fi state into an EnumWifiStates value and maps such a value to a localized label.
 * getWifiConnectivityInfos trusts the caller's isOnline flag and otherwise checks Android system
 * services in a fixed order. getWifiStateLabel translates any state, including the response-code
 * states that the first method never returns.
 */
package com.seltaren.eezytrace.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.enums.EnumWifiStates;

/**
 * Provides connectivity helper methods.
 */
public final class ConnectivityHelper {

    /**
     * Gets the wifi connection state.
     *
     * @param context  the activity context
     * @param isOnline true if the connection is already known to be working
     * @return the wifi connectivity infos
     */
    public static EnumWifiStates getWifiConnectivityInfos(final Context context, final boolean isOnline) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        EnumWifiStates result;

        // A true isOnline skips every check and reports CONNECTED without querying the
        // WifiManager.
        if (isOnline) {
            result = EnumWifiStates.CONNECTED;
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // The checks run from most basic to most specific, and the first one that fails
            // decides the result: availability, then the Wi-Fi toggle, then an SSID, then a
            // supplicant ping. For example, with Wi-Fi switched off the result is DISACTIVATED,
            // even though no SSID exists either.
            if (!mWifi.isAvailable()) {
                result = EnumWifiStates.NOT_AVAILABLE;
            } else if (!wifiManager.isWifiEnabled()) {
                result = EnumWifiStates.DISACTIVATED;
            } else if (wifiInfo.getSSID() == null) {
                result = EnumWifiStates.INVALID_SSID;
            } else if (!wifiManager.pingSupplicant()) {
                // pingSupplicant reports whether the Wi-Fi supplicant daemon responds.
                result = EnumWifiStates.ERROR_CONNECTING;
            } else {
                result = EnumWifiStates.CONNECTED;
            }
        }

        return result;
    }

    /**
     * Gets wifi connectivity label.
     *
     * @param context         activity context
     * @param enumWifiStates wifi state
     * @return the associated label
     */
    public static String getWifiStateLabel(final Context context, final EnumWifiStates enumWifiStates) {
        // A state without a case falls through the default branch and returns this empty string
        // rather than null.
        String result = "";

        // A null enumWifiStates makes this switch throw NullPointerException.
        switch (enumWifiStates) {
            case CONNECTED:
                result = context.getString(R.string.wifi_connection_active);
                break;

            case NOT_AVAILABLE:
                result = context.getString(R.string.wifi_not_available);
                break;

            case DISACTIVATED:
                result = context.getString(R.string.wifi_disactivated);
                break;

            case INVALID_SSID:
                result = context.getString(R.string.wifi_invalid_ssid);
                break;

            case ERROR_CONNECTING:
                result = context.getString(R.string.wifi_error_connection);
                break;

            // getWifiConnectivityInfos never returns these three response states.
            case RESPONSE_200:
                result = context.getString(R.string.wifi_response_200);
                break;

            case RESPONSE_404:
                result = context.getString(R.string.wifi_response_404);
                break;

            case RESPONSE_OTHER_CODES:
                result = context.getString(R.string.wifi_response_other);
                break;

            default:
                break;
        }

        return result;
    }
}
