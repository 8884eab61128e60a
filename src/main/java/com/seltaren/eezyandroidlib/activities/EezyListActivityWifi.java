package com.seltaren.eezyandroidlib.activities;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.asyncTask.WifiTestAsyncTask;
import com.seltaren.eezyandroidlib.enumeration.EnumWifiStates;
import com.seltaren.eezyandroidlib.fragment.dialog.WifiConnectionDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity ListView for header bar's icon WiFi
 * 
 */
public abstract class EezyListActivityWifi extends EezyListActivity {

	/** Display dialog to connect wifi **/
	private TextView mConnectionWifiLight;

	/** url to test it **/
	private String mSiteURL;

	/** Boadcast the state of wifi connection **/
	private WifiReceiver mWifiReceiver;

	/** Dialog for wifi check **/
	private WifiConnectionDialog wifiConnectionDialog;

	private WifiManager wifiManager;

	private TimerTask mTimerTask;

	private Timer mTimer;

	/** asynchronous task to test wifi connection **/
	private WifiTestAsyncTask asyncTask;

	/**
	 * The handler holds the activity weakly. A late test result does not keep a finished activity
	 * alive; it is simply dropped.
	 */
	private final ActivityWifiHandler mHandler = new ActivityWifiHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken from the application context, so the WifiManager holds no reference to the
		// activity.
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		/* If the layout includes the component footer */
		if (initFooter()) {
			// Only here are mWifiReceiver, wifiConnectionDialog and mSiteURL created, and the
			// receiver and dialog rely on them.
			footerInit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with registerReceiver in onResume, so broadcasts only arrive while the
		// activity is in the foreground.
		if (mWifiReceiver != null) {
			unregisterReceiver(mWifiReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// CONNECTIVITY_ACTION is a sticky broadcast. The last one is delivered on registration, so
		// the icon is refreshed on every resume.
		registerReceiver(mWifiReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Init the wifi components of the footer
	 */
	private void footerInit() {
		mConnectionWifiLight = (TextView) findViewById(R.id.connectionWifiLight);
		TextView mConnectionWifiText = (TextView) findViewById(R.id.connectionWifiText);

		/* Store url application */
		mSiteURL = getSiteURL();

		mWifiReceiver = new WifiReceiver();

		wifiConnectionDialog = new WifiConnectionDialog();

		/* Set on click listener for this button - open Wifi control */
		mConnectionWifiLight.setOnClickListener(mBtnWifiClickListener);
		mConnectionWifiText.setOnClickListener(mBtnWifiClickListener);
	}

	/**
	 * One runnable is reused. Its state is set just before posting, so if it is posted twice
	 * before it runs, the last state wins.
	 */
	private final ShapeColorRunnable mShapeColorRunnable = new ShapeColorRunnable();

	/**
	 * Change the color of the wifi icon on the UI thread
	 * 
	 */
	private class ShapeColorRunnable implements Runnable {

		/** wifiStates **/
		private EnumWifiStates wifiStates;

		public void setWifiStates(EnumWifiStates wifiStates) {
			this.wifiStates = wifiStates;
		}

		@Override
		public void run() {
			setShapeColor(wifiStates);
		}

	};

	/**
	 * Display WiFi Dialog
	 */
	private View.OnClickListener mBtnWifiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			displayWifiConnectionDialog();
		}
	};

	/**
	 * Handler receiving the wifi test result and updating the wifi icon.
	 */
	private static class ActivityWifiHandler extends Handler {

		private final WeakReference<EezyListActivityWifi> mActivity;

		/** Constructor: get the table activity **/
		public ActivityWifiHandler(EezyListActivityWifi activity) {
			mActivity = new WeakReference<EezyListActivityWifi>(activity);
		}

		/**
		 * Update the wifi icon with the received state
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			EezyListActivityWifi activity = mActivity.get();
			if (activity != null) {

				// msg.obj must be an EnumWifiStates. A null state leaves the color as it is.
				EnumWifiStates tmpWifiInfos = (EnumWifiStates) msg.obj;

				activity.setShapeColor(tmpWifiInfos);
			}
		}
	}

	/**
	 * Set background color of wifi icon.
	 * 
	 * @param wifiStates
	 *            RESPONSE_204 => connected color, NOT_AVAILABLE => deactivated
	 *            color, others => activated but not connected color
	 */
	private void setShapeColor(EnumWifiStates wifiStates) {
		GradientDrawable shape;
		if (wifiStates != null) {
			// The icon background must be a GradientDrawable shape, or this cast fails.
			shape = (GradientDrawable) mConnectionWifiLight.getBackground();

			/*
			 * If http response is 204
			 */
			if (wifiStates.equals(EnumWifiStates.RESPONSE_204)) {
				shape.setColor(getApplication().getResources().getColor(
						R.color.wifi_activated_connected));

			} else if (wifiStates.equals(EnumWifiStates.NOT_AVAILABLE)) {
				shape.setColor(getApplication().getResources().getColor(
						R.color.wifi_disactivated));
			} else {
				shape.setColor(getApplication().getResources().getColor(
						R.color.wifi_activated_not_connected));
			}
		}
	}

	/**
	 * State of WIFI changes
	 * 
	 */
	public class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			/*
			 * Activity can not receive always the state of wifi
			 */
			if (canReceiveWifi()) {

				// The icon first turns to the deactivated color. Only a successful test turns it
				// green later, through mHandler.
				GradientDrawable shape = (GradientDrawable) mConnectionWifiLight
						.getBackground();
				/*
				 * Return false if wifi is disabled
				 */

				boolean deviceIsConnected = wifiManager.isWifiEnabled();
				
				/*
				 * If wifi is enabled, execute thread to know if it can use
				 * internet operation
				 */
				shape.setColor(getResources().getColor(R.color.wifi_disactivated));
				if (deviceIsConnected) {
					// A new task for each broadcast, because an AsyncTask can only be executed
					// once.
					asyncTask = new WifiTestAsyncTask(
							getApplicationContext(), mSiteURL);
					asyncTask.setHandler(mHandler);

					// The watchdog is armed before execute(), so it covers the whole test.
					startTimer();

					asyncTask.execute();
				}
			}
		}

	};

	/**
	 * Stop timer and the asynchronous task
	 */
	private void stopWifiConnectionAsynTask() {
		// This only builds the watchdog task; startTimer schedules it.
		final WifiTestAsyncTask task = asyncTask;
		final Timer timer = mTimer;
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (timer != null) {
					// After the delay, a test still running is cancelled and the icon shows
					// DISACTIVATED. A finished test is left alone.
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);

						synchronized (EezyListActivityWifi.this) {
							if (mTimer == timer) {
								mTimer = null;
							}
						}

						mShapeColorRunnable
								.setWifiStates(EnumWifiStates.DISACTIVATED);
						// The timer thread cannot touch views, so the color change is posted to
						// the UI thread.
						runOnUiThread(mShapeColorRunnable);
					}
					timer.cancel();
				}

			}
		};
	}

	/**
	 * start timer for asynchronous task
	 */
	private void startTimer() {
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
		}
		stopWifiConnectionAsynTask();
		// 10 * 1000L is 10000 ms before an unfinished test counts as failed.
		mTimer.schedule(mTimerTask, 10 * 1000L);
	}

	/**
	 * If activity needs wifi or not
	 * 
	 * @return True, if it needs wifi
	 */
	protected abstract boolean canReceiveWifi();

	/**
	 * Get url which will be tested when wifi is connected
	 * 
	 * @return Site URL
	 */
	protected abstract String getSiteURL();

	/**
	 * True when the layout contains the wifi footer views that footerInit looks up.
	 */
	protected abstract boolean initFooter();

	/**
	 * WiFi connection listener callback
	 */
	private WifiConnectionDialog.WifiConnectionListener mWifiListener = new WifiConnectionDialog.WifiConnectionListener() {

		@Override
		public void onReturnState(EnumWifiStates wifiState) {
			mShapeColorRunnable.setWifiStates(wifiState);
			// Posted through runOnUiThread, so the callback may arrive on any thread.
			runOnUiThread(mShapeColorRunnable);
		}
	};

	/**
	 * Launch dialog for wifi check and define an url to test operation on wifi
	 */
	protected void displayWifiConnectionDialog() {
		// add the dialog to the fragment
		FragmentManager fm = getFragmentManager();

		// store url in fragment
		Bundle bundle = new Bundle();
		// The URL to test goes to the dialog as an argument under the key "SiteURL".
		bundle.putString("SiteURL", mSiteURL);
		wifiConnectionDialog.setArguments(bundle);
		// The same dialog instance is reused for every click and kept across configuration
		// changes.
		wifiConnectionDialog.setRetainInstance(true);
		wifiConnectionDialog.setWifiListener(mWifiListener);

		wifiConnectionDialog.show(fm, "WifiConnectionDialog");
	}

}
