/*
 * Ties the session to the screen state. On screen-on, if the session is missing or not awake, it
 * starts the activity from IntentHelper.getUsersIntent. On screen-off it logs out, marks the
 * session not awake and releases the notification popup semaphore. Any other action is ignored.
 */
package com.seltaren.eezytrace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

public class ScreenReceiver extends BroadcastReceiver {

    public ScreenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && Intent.ACTION_SCREEN_ON.equals(action)) {
            SessionApplication sessionApplication = SessionApplication.getInstance();
            // A missing application instance also counts as not awake, so the activity still
            // opens.
            if (sessionApplication == null || !sessionApplication.isWake()) {
                context.startActivity(IntentHelper.getUsersIntent(context, false));
            }
        } else if (action != null && Intent.ACTION_SCREEN_OFF.equals(action)) {
            SessionApplication application = SessionApplication.getInstance();
            if (application != null) {
                application.logout();
                application.setWake(false);
                ServiceNotification.getInstance().releaseSemaphorePopin();
            }
        }
    }
}
