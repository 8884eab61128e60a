/*
 * Handles every broadcast it receives by asking the shared NetworkHelper to start a connectivity
 * check with the receiving context.
 */
package com.seltaren.eezytrace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltaren.eezytrace.helper.NetworkHelper;

public class NetworkReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkHelper.getInstance().launchConnectivityServiceTest(context);


    }
}
