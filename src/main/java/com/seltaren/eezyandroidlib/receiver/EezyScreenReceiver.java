/*
 * Brings a subclass-chosen activity to the front when the screen turns off. Any other broadcast
 * action is ignored.
 */
package com.seltaren.eezyandroidlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class EezyScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Bring the activity to front when the screen turns off
        if (action != null && Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent newIntent = new Intent();
            // A receiver's context is not an activity, so Android requires the new-task flag to
            // start an activity from it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setClass(context, getActivityClass());
            context.startActivity(newIntent);
        }
    }

    protected abstract Class getActivityClass();
}
