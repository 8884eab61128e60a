/*
 * Dialog that tests the network by running WifiTestAsyncTask against a site URL taken from the
 * arguments. onCreateView builds the views in the progress state. onActivityCreated reads the URL,
 * wires the close control, starts a 10 second timer and then executes the task. The task reports
 * through a Handler that holds the dialog weakly; it stops the timer, shows the result if the
 * dialog is still attached and forwards the state to the listener. If the task is still running
 * when the timer fires, the timer cancels it and shows RESPONSE_404 without calling the listener.
 * onDestroy cancels both the timer and the task.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.asyncTask.WifiTestAsyncTask;
import com.seltaren.eezyandroidlib.enumeration.EnumWifiStates;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnectionDialog extends DialogFragment {

    /**************************************** Member Variable ***************************************************/

    public static final Logger mLogger = Logger.getLogger(WifiConnectionDialog.class);
    /**
     * Read from the "SiteURL" argument, or null if there are no arguments or no such key.
     */
    private String mSiteURL;
    private WifiConnectionListener mWifiListener;

    private View mRootView;
    private ImageView wifiTestImage;
    private TextView wifiTestMessage;
    private ProgressBar wifiProgressBar;
    private RelativeLayout closeWifiDialog;
    /**
     * A new task is created in each onActivityCreated.
     */
    private WifiTestAsyncTask asyncTask;

    private TimerTask mTimerTask;
    /**
     * Cleared to null only by the timeout task; cancelTimer cancels the timer but leaves the field
     * set.
     */
    private Timer mTimer;

    /**************************************** Inner Class / Interface **************************************************/

    public interface WifiConnectionListener{
        /**
         * Receives the state the task reported, success or not; it is not called when the timeout
         * fires.
         */
        void onReturnState(EnumWifiStates errorState);
    }

    /**
     * Static with a WeakReference, so messages still queued after the dialog is gone do not keep
     * it alive; once the dialog has been collected a message is ignored. It is created in
     * onActivityCreated on the main thread, so its messages are handled there.
     */
    private static class WifiConnectionHandler extends Handler {

        private final WeakReference<WifiConnectionDialog> mDialog;

        public WifiConnectionHandler(WifiConnectionDialog dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiConnectionDialog connectionDialog = mDialog.get();
            if (connectionDialog != null) {
                // msg.obj must be an EnumWifiStates. A null obj is ignored entirely and leaves the
                // timer running.
                EnumWifiStates tmpWifiInfos = (EnumWifiStates) msg.obj;
                if (tmpWifiInfos != null) {
                    // The timer is stopped first so the timeout cannot overwrite the reported
                    // result.
                    connectionDialog.cancelTimer();
                    // The views are updated only while the dialog is attached, but the listener is
                    // told the state either way.
                    if (connectionDialog.isAdded()) {
                        connectionDialog.displayDialogLayout(tmpWifiInfos);
                    }
                    if (connectionDialog.getWifiListener() != null) {
                        connectionDialog.getWifiListener().onReturnState(tmpWifiInfos);
                    }
                }
            }
        }
    }

    /**************************************** Lifecycle ***************************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        try {
            mRootView = inflater.inflate(R.layout.dialog_connection_wifi, container, false);
            wifiTestImage = (ImageView) mRootView.findViewById(R.id.wifiTestImage);
            wifiTestMessage = (TextView) mRootView.findViewById(R.id.wifiTestMessage);
            wifiProgressBar = (ProgressBar) mRootView.findViewById(R.id.wifiProgressBar);
            closeWifiDialog = (RelativeLayout) mRootView.findViewById(R.id.closeWifiDialog);
            // Null puts the layout into the progress state until a result arrives.
            displayDialogLayout(null);
        } catch (Exception e) {
            // Failures are logged with code 1 and the view is returned as far as it was built.
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(1, getString(R.string.error_global), e));
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArgumentsFromActivity();
        // Depends on onCreateView having found closeWifiDialog.
        closeWifiDialog.setOnClickListener(mCloseWifiDialog);
        asyncTask = new WifiTestAsyncTask(getActivity(), mSiteURL);
        asyncTask.setHandler(new WifiConnectionHandler(this));
        // The timer starts before execute, so the 10 second window covers the whole run of the
        // task.
        startTimer();
        asyncTask.execute();
    }

    private void stopWifiConnectionAsynTask(){
        // Builds a fresh timeout task on each call; startTimer schedules it right after.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. It acts only while the timer is still set and the task
                // is RUNNING, so a task that has already finished or been cancelled is left alone.
                if (mTimer != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    asyncTask.cancel(true);
                    mTimer.cancel();
                    mTimer = null;

                    if (isAdded()) {
                        // The view change is posted to the UI thread because this code runs on the
                        // timer thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayDialogLayout(EnumWifiStates.RESPONSE_404);
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Stops any pending timeout and the task so neither acts after the dialog is destroyed.
        cancelTimer();
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private void cancelTimer() {
        // The field is read once into a local so the check and the cancel use the same timer even
        // if the timer thread clears the field in between.
        Timer timer = mTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startTimer() {
        mTimer = new Timer();
        stopWifiConnectionAsynTask();
        // One-shot timeout of 10000 ms, that is 10 seconds.
        mTimer.schedule(mTimerTask, 10000);
    }

    /**************************************** Arguments & Initialization ***************************************************/

    private void getArgumentsFromActivity() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSiteURL = bundle.getString("SiteURL");
        }
    }

    /**************************************** OnClicks/Touch Listeners ***************************************************/

    private View.OnClickListener mCloseWifiDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing removes the dialog; the timer and task are stopped only in onDestroy.
            getDialog().dismiss();
        }
    };

    /**************************************** Layout ***************************************************/

    public void displayDialogLayout(EnumWifiStates wifiInfos) {
        if (wifiInfos != null) {
            wifiProgressBar.setVisibility(View.INVISIBLE);
            wifiTestImage.setVisibility(View.VISIBLE);
            // Only RESPONSE_204 shows the ok image and green text; every other state shows the nok
            // image in red.
            if (wifiInfos.equals(EnumWifiStates.RESPONSE_204)) {
                wifiTestImage.setImageResource(R.drawable.connexion_ok_logo);
                wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyGreen));
            } else {
                wifiTestImage.setImageResource(R.drawable.connexion_nok_logo);
                wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyRed));
            }
            // The message shown is the state's own label.
            wifiTestMessage.setText(wifiInfos.getLabel());
        } else {
            wifiProgressBar.setVisibility(View.VISIBLE);
            wifiTestImage.setVisibility(View.INVISIBLE);
            wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyGrayDark));
            wifiTestMessage.setText(getString(R.string.wifi_test_ongoing));
        }
    }

    /**************************************** Getter / Setter ***************************************************/

    public WifiConnectionListener getWifiListener() {
        return mWifiListener;
    }

    public void setWifiListener(WifiConnectionListener mWifiListener) {
        // Read by the handler at the moment a result arrives, so a listener set while the test
        // runs still receives it.
        this.mWifiListener = mWifiListener;
    }
}
