package com.seltaren.eezytrace.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.WifiTestThread;
import com.seltaren.eezytrace.app.helper.ConnectivityHelper;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumWifiStates;
import com.seltaren.eezytrace.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Singleton managing complex operation about network.
 */
public final class NetworkHelper {

    private static final Logger mLogger = Logger.getLogger(NetworkHelper.class);

    private static NetworkHelper mNetworkHelper;

    /**
     * URL for test connection with /connectiontest.
     */
    private static final String mSubURL = "/connectiontest";

    /**
     * EezyTrace Application.
     */
    private EezyTraceApplication mContext;

    /**
     * Get the instance.
     *
     * @return the instance
     */
    public static NetworkHelper getInstance() {

        // Created lazily on the first call and then reused for the process lifetime.
        if (mNetworkHelper == null) {
            mNetworkHelper = new NetworkHelper();
        }
        return mNetworkHelper;
    }

    /**
     * Launch the test of connectivity service.
     *
     * @param context context of activity
     */
    public void launchConnectivityServiceTest(final Context context) {
        // The application context is stored, not the activity, so the singleton does not hold on
        // to the calling activity.
        mContext = (EezyTraceApplication) context.getApplicationContext();
        WifiTestThread asyncTask = new WifiTestThread(context);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        asyncTask.setHandler(new ActivityWifiHandler());
        asyncTask.start();
    }

    /**
     * Starts or cancels the services according to the server connection state.
     */
    private class ActivityWifiHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            mLogger.info("Change Network State : isOnline = " + EezyTraceApplication.getInstance().isOnlineAndConnectedToServer());
            // The message content is ignored. Services run only while the server is reachable and
            // a tablet is set; any other state cancels them.
            if (EezyTraceApplication.getInstance().isOnlineAndConnectedToServer() && SessionApplication.getInstance().getTablet() != null) {
                mContext.startServices();
            } else {
                mContext.cancelServices();
            }
        }


    }

    /**
     * Check the network state and, when connected, the server connectivity.
     *
     * @param context context
     * @return EnumWifiStates : enum states of wifi
     */
    public EnumWifiStates isOnline(final Context context) {

        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();

        boolean isOnline = (netInfo != null && netInfo.isConnected());
    	// With no active connected network, the server is never probed.
    	return isOnline ? getWifiInfoServer(context, isOnline) : EnumWifiStates.DISACTIVATED;
    }

    /**
     * Test connectivity with the server.
     *
     *@param isOnline boolean
     * @return EnumWifiStates : enum states of wifi
     */
    private EnumWifiStates getWifiInfoServer(final Context context, final boolean isOnline) {
        // Only the CONNECTED state triggers the HTTP probe. Other states are returned as-is, and
        // the online flag is left unchanged.
        EnumWifiStates wifiInfos = ConnectivityHelper.getWifiConnectivityInfos(context, isOnline);
        try {
            if (wifiInfos.equals(EnumWifiStates.CONNECTED)) {
            	
            	String siteUrl = context.getResources().getString(R.string.SiteURL);
                URL url = new URL(siteUrl + mSubURL);
                
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // This does blocking network I/O and must not run on the main thread. The
                // connect and read timeouts are both 10 s.
                urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
                urlConnection.setReadTimeout(10000);
                int responseCode;
                try {
                    responseCode = urlConnection.getResponseCode();
                } finally {
                    urlConnection.disconnect();
                }

                // Only HTTP 200 marks the application as connected to the server.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    wifiInfos = EnumWifiStates.RESPONSE_200;
                    EezyTraceApplication.getInstance().setIsOnlineAndConnectedToServer(true);
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    wifiInfos = EnumWifiStates.RESPONSE_404;
                    EezyTraceApplication.getInstance().setIsOnlineAndConnectedToServer(false);
                } else {
                    wifiInfos = EnumWifiStates.RESPONSE_OTHER_CODES;
                    EezyTraceApplication.getInstance().setIsOnlineAndConnectedToServer(false);
                }
            }
        } catch (IOException e) {
        	mLogger.debug("can not get connection" + e.toString());
            // An I/O failure is reported as RESPONSE_404, without updating the online flag.
            wifiInfos = EnumWifiStates.RESPONSE_404;
        }

        return wifiInfos;
    }


}
