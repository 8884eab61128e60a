package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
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

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.asynctask.WifiTestThread;
import com.seltaren.eezytrace.app.helper.ConnectivityHelper;
import com.seltaren.eezytrace.common.enums.EnumWifiStates;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Modal dialog that runs a WifiTestThread, shows a spinner while it runs, then shows the result
 * and forwards it to an optional listener.
 */
public class WifiConnectionDialog extends DialogFragment {

    /**
     * {@link Logger}
     */
    public static final Logger mLogger = Logger.getLogger(WifiConnectionDialog.class);

    /**
     * The root view
     */
    private View mRootView;

    /**
     * The text view showing information or the result of the test connection
     */
    private TextView wifiTestMessage;

    /**
     * The image used for the result of the test
     */
    private ImageView wifiTestImage;

    /**
     * The progress bar we used for the time of connection test
     */
    private ProgressBar wifiProgressBar;

    /**
     * The button for close dialog
     */
    private RelativeLayout closeWifiDialog;

    /**
     * The thread who will make the test
     */
    private WifiTestThread wifiTestThread;

    /**
     * The wifi listener interface
     */
    private WifiConnectionListener mWifiListener;

    private View.OnClickListener mCloseWifiDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is set. onCreateView runs before the
        // dialog's content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, so the test result stays visible until the
        // close button is used.
        getDialog().setCanceledOnTouchOutside(false);
        try {
            // Inflate the layout for this fragment
            mRootView = inflater.inflate(R.layout.dialog_connection_wifi, container, false);

            wifiTestImage = (ImageView) mRootView.findViewById(R.id.wifiTestImage);
            wifiTestMessage = (TextView) mRootView.findViewById(R.id.wifiTestMessage);
            wifiProgressBar = (ProgressBar) mRootView.findViewById(R.id.wifiProgressBar);
            closeWifiDialog = (RelativeLayout) mRootView.findViewById(R.id.closeWifiDialog);

            // Starts in the spinner state until the thread reports.
            displayDialogLayout(null);
        } catch (Exception e) {
            // Errors are logged, and whatever view was inflated is still returned.
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeWifiDialog.setOnClickListener(mCloseWifiDialog);
        // The thread starts only once the activity exists. The handler is created here on the main
        // thread, so results are handled on the UI thread.
        wifiTestThread = new WifiTestThread(getActivity());
        wifiTestThread.setHandler(new WifiConnectionHandler(this));
        wifiTestThread.start();
    }

    /**
     * when dismiss Dialog, we have to remove the bind between the thread and the handler
     *
     * @param dialog the {@link DialogInterface}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Detaching the handler stops results reaching a dismissed dialog. The thread itself is
        // not interrupted here.
        if (wifiTestThread != null) {
            wifiTestThread.setHandler(null);
            wifiTestThread = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Switch between spinner and the logo result connection test
     *
     * @param wifiInfos : if null we display the spinner, if RESPONSE_200 the connection_ok logo, else connection_nok, and the message
     */
    public void displayDialogLayout(EnumWifiStates wifiInfos) {
        // Results arriving after the fragment is detached are ignored, since resources are
        // unavailable then.
        if (isAdded()) {
            if (wifiInfos != null) {
                wifiProgressBar.setVisibility(View.INVISIBLE);
                wifiTestImage.setVisibility(View.VISIBLE);
                // Only RESPONSE_200 counts as a successful connection.
                if (wifiInfos.equals(EnumWifiStates.RESPONSE_200)) {
                    wifiTestImage.setImageResource(R.drawable.connexion_ok_logo);
                    wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyGreen));
                } else {
                    wifiTestImage.setImageResource(R.drawable.connexion_nok_logo);
                    wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyRed));
                }
                wifiTestMessage.setText(ConnectivityHelper.getWifiStateLabel(getActivity(), wifiInfos));
            } else {
                wifiProgressBar.setVisibility(View.VISIBLE);
                wifiTestImage.setVisibility(View.INVISIBLE);
                wifiTestMessage.setTextColor(getResources().getColor(R.color.eezyGrayDark));
                wifiTestMessage.setText(getString(R.string.wifi_test_ongoing));
            }
        }
    }

    /**
     * interface for handle the result of the wifi test service
     */
    public interface WifiConnectionListener {
        void onReturnState(EnumWifiStates state);
    }

    /**
     * Here the handler who receive the informations from the test service
     */
    private static class WifiConnectionHandler extends Handler {

        /**
         * A weak reference means pending messages do not keep a dismissed dialog in memory.
         */
        private final WeakReference<WifiConnectionDialog> mDialog;

        public WifiConnectionHandler(WifiConnectionDialog dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiConnectionDialog connectionDialog = mDialog.get();
            // msg.obj must be an EnumWifiStates, or the cast throws.
            EnumWifiStates tmpWifiInfos = (EnumWifiStates) msg.obj;
            // Messages with no state, or that arrive after the dialog was collected, are dropped.
            if (tmpWifiInfos != null && connectionDialog != null) {
                connectionDialog.displayDialogLayout(tmpWifiInfos);
                // The listener is optional and is called after the layout has been updated.
                if (connectionDialog.getWifiListener() != null) {
                    connectionDialog.getWifiListener().onReturnState(tmpWifiInfos);
                }
            }
        }
    }

    public WifiConnectionListener getWifiListener() {
        return mWifiListener;
    }

    public void setWifiListener(WifiConnectionListener mWifiListener) {
        this.mWifiListener = mWifiListener;
    }

}
