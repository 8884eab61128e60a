/*
 * Checks whether the Wi-Fi connection can actually reach a server. It reads the Wi-Fi state and,
 * only when that state is CONNECTED, sends a GET to the site URL plus /connectiontest and maps the
 * response status to a state value. The result is posted as the obj of a Message to the handler,
 * if one was set before the task finished.
 */
package com.seltaren.eezyandroidlib.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezyandroidlib.enumeration.EnumWifiStates;
import com.seltaren.eezyandroidlib.helper.ConnectivityHelper;
import com.seltaren.eezyandroidlib.log.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * This class is used to get implicitly wifi connexion state.
 */
public class WifiTestAsyncTask extends AsyncTask<Void, Void, EnumWifiStates> {

    private static final Logger mLogger = Logger.getLogger(WifiTestAsyncTask.class);
    private Context mContext;
    private String mSiteURL;
    /**
     * Appended directly to the site URL: siteURL X gives X/connectiontest.
     */
    private String mSubURL = "/connectiontest";
    private Handler mHandler = null;

    public WifiTestAsyncTask(Context context, String siteURL) {
        mContext = context;
        mSiteURL = siteURL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected EnumWifiStates doInBackground(Void... arg0) {
        EnumWifiStates wifiInfos = ConnectivityHelper.getWifiConnectivityInfos(mContext);
        try {
            // Any other state is returned unchanged with no request made.
            if (wifiInfos.equals(EnumWifiStates.CONNECTED)) {
                HttpClient getClient = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                URI uri = new URI(mSiteURL + mSubURL);
                request.setURI(uri);

                // This preset means an IOException from execute leaves RESPONSE_404 as the result.
                // A URISyntaxException is thrown before this line and leaves CONNECTED.
                wifiInfos = EnumWifiStates.RESPONSE_404;

                try {
                    HttpResponse response = getClient.execute(request);
                    // 204 maps to RESPONSE_204, 404 to RESPONSE_404, and any other status such as
                    // 200 to RESPONSE_OTHER_CODES.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                        wifiInfos = EnumWifiStates.RESPONSE_204;
                    } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                        wifiInfos = EnumWifiStates.RESPONSE_404;
                    } else {
                        wifiInfos = EnumWifiStates.RESPONSE_OTHER_CODES;
                    }
                } finally {
                    // Releases the client's connections whether or not the request threw.
                    getClient.getConnectionManager().shutdown();
                }
            }
        } catch (URISyntaxException e1) {
            mLogger.debug("can not get connection" + e1.toString());
        } catch (IOException e) {
            mLogger.debug("can not get connection" + e.toString());
        }
        return wifiInfos;
    }

    @Override
    protected void onPostExecute(EnumWifiStates wifiInfo) {
        super.onPostExecute(wifiInfo);
        // With no handler set, the result is computed but not delivered.
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = wifiInfo;
            mHandler.sendMessage(msg);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

}
