/*
 * Receives an update result and, only for RESULT_UPDATE_DONE, shows a toast and hides the progress
 * bar on the activity's UI thread. Any other code does nothing, so the bar stays visible.
 */
package com.seltaren.eezytrace.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seltaren.eezytrace.common.Constants;

public class UpdaterReceiver extends ResultReceiver {

    ProgressBar mProgressBar;
    private final Activity mContext;

    public UpdaterReceiver(Handler handler, Activity context, ProgressBar progressBar) {
        super(handler);
        mContext = context;
        mProgressBar = progressBar;
    }

    @Override
    protected void onReceiveResult(final int resultCode, Bundle resultData) {
        if (resultCode == Constants.RESULT_UPDATE_DONE) {
            // Posted to the activity because the result may arrive on a thread other than the UI
            // thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(mContext, "Update done", Toast.LENGTH_LONG).show();
                    if (mProgressBar != null)
                    {mProgressBar.setVisibility(View.GONE);}
                }
            });
        }
    }
}
