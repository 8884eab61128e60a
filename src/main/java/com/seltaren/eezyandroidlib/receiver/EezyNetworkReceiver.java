/*
 * Starts or cancels the application's services when network state changes. Subclasses are
 * registered for the broadcast, and each received intent triggers a fresh online check rather than
 * reading the intent.
 */
package com.seltaren.eezyandroidlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.helper.NetworkHelper;
import com.seltaren.eezyandroidlib.log.Logger;

public abstract class EezyNetworkReceiver extends BroadcastReceiver {
    private static final Logger mLogger = Logger.getLogger(EezyNetworkReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // This cast needs the app's Application class to be EezyApplication or a subclass, or a
        // ClassCastException is thrown.
        EezyApplication appli = (EezyApplication) context.getApplicationContext();

        boolean isOnline = NetworkHelper.isOnline(appli);
        mLogger.info("Change Network State : isOnline = " + isOnline);
        if (isOnline) {
            appli.startServices();
        } else {
            appli.cancelServices();
        }
    }

}
