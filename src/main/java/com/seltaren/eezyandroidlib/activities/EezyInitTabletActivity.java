package com.seltaren.eezyandroidlib.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.helper.UIHelper;

/**
 * Generic Activity to init tablet
 * 
 */
public abstract class EezyInitTabletActivity extends Activity {

	/** Fragment layout for other fragment **/
	protected FrameLayout mContainerFrameLayout;

	/** Resource identification of containerFrameLayout **/
	protected int mResourceIdFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * Force portrait on small screen
		 */
		if (!UIHelper.isBigScreen(this)) {
			// Only small screens are locked to portrait; big screens keep the default orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		/*
		 * Set full screen and hide navigation bar while scrolling
		 */
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);

		/*
		 * Activity layout
		 */
		setContentView(R.layout.activity_connection_tablet);

		/*
		 * Find header layout
		 */
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.hearderLayout);

		/*
		 * Default
		 */
		mResourceIdFrameLayout = R.id.containerFrameLayout;

		// The id is stored before initTabletFragment runs, so subclasses can use it for fragment
		// transactions into this container.
		mContainerFrameLayout = (FrameLayout) findViewById(mResourceIdFrameLayout);

		/*
		 * Set background of headerBar with its children
		 */
		rl.setBackgroundColor(getResources().getColor(getColorBackground()));

		/*
		 * method to init tablet's components
		 */
		initTabletFragment();

	}

	/**
	 * Gets background of header bar
	 * 
	 * @return background
	 */
	protected abstract int getColorBackground();

	/**
	 * Initialize fragment tablet component
	 */
	protected abstract void initTabletFragment();
}
