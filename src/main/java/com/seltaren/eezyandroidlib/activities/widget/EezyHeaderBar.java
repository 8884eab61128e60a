package com.seltaren.eezyandroidlib.activities.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.exception.PlatformException;

@Deprecated
public abstract class EezyHeaderBar {
	Activity mActivity;
	// Session of application
	EezySessionApplication mSession;
	// Header bar of activities
	View mHeaderBar;
	// Shadow view under header bar
	View mShadowView;
	// Image of userLogo
	ImageView mUserLogo;
	// User first name and Last name
	TextView mUserFirstName;
	TextView mUserLastName;
	// details
	ImageView mTabletDetails;
	// Tablet code content
	String mCodeTablet;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *        The activity.
	 * @param session
	 *        The session.
	 */
	public EezyHeaderBar(Activity activity, EezySessionApplication session) throws PlatformException {
		// initViews and init run after mActivity and mSession are set. init's PlatformException
		// propagates out of the constructor.
		mActivity = activity;
		mSession = session;
		initViews();
		init();
	}

	/**
	 * Handler for disconnect button.
	 */
	private View.OnClickListener mDisconnectClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			redirectionActivity();
		}
	};

	/**
	 * Initialize all components of screen.
	 * @throws PlatformException
	 */
	public abstract void init() throws PlatformException;

	/**
	 * Initialize all component of header bar.
	 */
	public abstract void initViews();

	/**
	 * Called when the disconnect button is clicked.
	 */
	public abstract void redirectionActivity();

}
