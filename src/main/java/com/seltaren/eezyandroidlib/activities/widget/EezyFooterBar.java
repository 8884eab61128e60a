package com.seltaren.eezyandroidlib.activities.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.seltaren.eezyandroidlib.EezySessionApplication;

/**
 * Abstract class for usual footer bar (including Home, BAck and Next button) of
 * every activities.
 * 
 * @deprecated Use instead the class {@link EezyFooterBarView} which is a custom view
 */
@Deprecated
public abstract class EezyFooterBar {
	protected Activity mActivity;
	protected EezySessionApplication mSession;
	protected View mFooterBar;
	protected ImageButton mGoHome;
	protected Button mGoBack;
	protected Button mGoNext;

	/**
	 * initViews runs before mActivity and mSession are assigned, so subclasses must not use them
	 * there. It must set mGoHome and mGoBack, which init() wires next.
	 */
	public EezyFooterBar(Activity activity, EezySessionApplication session, View rootView) {
		initViews( rootView );
		mActivity = activity;
		mSession = session;
		init();
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * init() attaches it.
	 */
	private View.OnClickListener mHomeClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			redirectionActivity();
		}
	};

	private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back closes the current activity.
			mActivity.finish();
		}
	};

	/**
	 * Initialize all components of screen.
	 */
	public void init() {
		mGoHome.setOnClickListener(mHomeClickedHandler);
		mGoBack.setOnClickListener(mBackClickedHandler);
	}
	
	public Button getGoBackButton(){
		return mGoBack;
	}
	
	public Button getGoNextButton(){
		return mGoNext;
	}

	/**
	 * Initialize all component of footer bar.
	 */
	public abstract void initViews( View rootView );

	/**
	 * Called when the home button is clicked.
	 */
	public abstract void redirectionActivity();

}
