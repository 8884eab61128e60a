package com.seltaren.eezyandroidlib.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltaren.eezyandroidlib.enumeration.EnumWifiStates;

/**
 * Wi-Fi state for the library's connection test.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /**
     * CONNECTED when Wi-Fi is connected, NOT_AVAILABLE when the device has no usable Wi-Fi,
     * DISACTIVATED otherwise.
     */
    public static EnumWifiStates getWifiConnectivityInfos(final Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        EnumWifiStates result;
        if (wifi != null && wifi.isConnected()) {
            result = EnumWifiStates.CONNECTED;
        } else if (wifi == null || !wifi.isAvailable()) {
            result = EnumWifiStates.NOT_AVAILABLE;
        } else {
            result = EnumWifiStates.DISACTIVATED;
        }
        return result;
    }
}
