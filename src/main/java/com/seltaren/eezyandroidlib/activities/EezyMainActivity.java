package com.seltaren.eezyandroidlib.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * Generic Activity to connect tablet
 */
public abstract class EezyMainActivity extends Activity {

	/**
	 * Logger
	 */
	protected static final Logger mLogger = Logger.getLogger(EezyMainActivity.class);

	/** Object which lauches divers asynchronous method */
	private LoginTask loginTask;

	/** Loading text */
	protected TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResourceID());

		mTextView = (TextView) findViewById(R.id.loading_text);

		/*
		 * Set full screen and hide navigation bar while scrolling
		 */
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);

		// The check runs off the UI thread. Its result decides which screen comes next.
		loginTask = new LoginTask();
		loginTask.execute();
	}

	/**
	 * @return the layout resource id of the activity
	 */
	protected abstract int getLayoutResourceID();

	/**
	 * Task ASync to allow to check the tablet selected in the login view
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean isInit = true;
			// Any exception from treatOnBackground means "not initialized". The logged error is a
			// new code 51 exception, not the caught one.
			try {

				/* Method called to retrieve the tablet */
				treatOnBackground();

			} catch (Exception e) {
				mLogger.error("Tablet not exist", new PlatformException(51, "standard exception"));
				isInit = false;
			}
			return isInit;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. false opens tablet initialization, true goes to the next
			// screen. The activity finishes either way, so it is not left behind them.
			if (!result) {
				launchInitTablet();

			} else {
				/*
				 * Tablet already initialized
				 */
				makeOnAlreadyInitialize();
			}

			/*
			 * Finishing the current activity
			 */
			EezyMainActivity.this.finish();
		}
	}

	/**
	 * Method called in background to retrieve the tablet.
	 */
	public abstract void treatOnBackground();

	/**
	 * Method called to start a new activity to initialize the tablet
	 */
	public abstract void launchInitTablet();

	/**
	 * Method called to go on the next screen
	 */
	public abstract void makeOnAlreadyInitialize();
}
