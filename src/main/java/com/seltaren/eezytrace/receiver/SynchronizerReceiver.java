/*
 * Receives a synchronization result through a ResultReceiver and reports it on the given
 * activity's UI thread. It hides the optional progress bar, shows a toast for the done and
 * not-needed codes, and then calls the listener if one is set.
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

public class SynchronizerReceiver extends ResultReceiver {

    ProgressBar mProgressBar;
    private OnSynchronizeDoneListener mListener;
    private final Activity mContext;

    public SynchronizerReceiver(Handler handler, Activity context, ProgressBar progressBar) {
        super(handler);
        mContext = context;
        mProgressBar = progressBar;
    }

    @Override
    protected void onReceiveResult(final int resultCode, Bundle resultData) {
        // onReceiveResult may run on a thread other than the UI thread, depending on the handler
        // given, so view and toast work is posted to the activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null)
                {mProgressBar.setVisibility(View.GONE);}
                if (resultCode == Constants.RESULT_SYNCHRO_DONE) {

                    Toast.makeText(mContext, "Synchro done",  Toast.LENGTH_LONG).show();
                } else if (resultCode == Constants.RESULT_SYNCHRO_NOT_NEEDED) {
                    Toast.makeText(mContext, "Synchro not needed", Toast.LENGTH_LONG).show();
                }
                // The listener runs for every result code, including codes that show no toast. A
                // listener set after the result arrives is not called for that result.
                if (mListener != null) {
                    mListener.onSynchronizeDone();
                }
            }
        });
    }

    public void setListener(OnSynchronizeDoneListener listener) {
        this.mListener = listener;
    }

    public static interface OnSynchronizeDoneListener {
        public void onSynchronizeDone();
    }
}
