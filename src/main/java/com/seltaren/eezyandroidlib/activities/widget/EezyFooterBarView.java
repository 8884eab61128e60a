/*
 * Inflates a footer bar with home, back, next and logout controls and forwards their clicks to an
 * optional FooterBarViewListener. init binds the views, hides the back-action control and calls
 * initClicks, which attaches four fixed handlers. Each handler checks the listener for null, so
 * clicks before setOnClickListener are ignored. Callers restyle the buttons through the getters
 * and toggle groups of controls with the visibility methods.
 */
package com.seltaren.eezyandroidlib.activities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

public class EezyFooterBarView extends RelativeLayout {
	private View mFooterBar;
	private FrameLayout mGoHome;
	private LinearLayout mGoBack;
	private ImageView mGoBackIcon;
	private TextView mGoBackTitle;
	private RelativeLayout mGoNext;
	private ImageView mGoNextIcon;
	private TextView mGoNextTitle;
	private RelativeLayout mGoBackAction;
	private TextView mGoBackActionTitle;
	private Button mLogoutButton;
	private RelativeLayout mNavigationButtonsView;
	/**
	 * Null until setOnClickListener is called; setting it back to null silences all callbacks.
	 */
	private FooterBarViewListener _listener;

	public EezyFooterBarView(Context context) {
		super(context);
		init();
	}

	public EezyFooterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.bar_footer, this);
		mFooterBar = findViewById(R.id.footerBar);
		mGoHome = (FrameLayout) findViewById(R.id.goHome);
		mGoNext = (RelativeLayout) findViewById(R.id.goNextButton_default);
		mGoNextTitle = (TextView) findViewById(R.id.goNext_title);
		mGoNextIcon = (ImageView) findViewById(R.id.goNext_icon);
		mGoBack = (LinearLayout) findViewById(R.id.goBackButton_default);
		mGoBackTitle = (TextView) findViewById(R.id.goBack_title);
		mGoBackIcon = (ImageView) findViewById(R.id.goBack_icon);
		
		mGoBackAction =  (RelativeLayout) findViewById(R.id.goBackButton_action);
		// The back-action control starts GONE; callers reach it through getGoBackActionButton to
		// show or style it.
		mGoBackAction.setVisibility(View.GONE);
		mLogoutButton = (Button) findViewById(R.id.logout);
		mNavigationButtonsView = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);
		mGoBackActionTitle = (TextView) findViewById(R.id.goBack_actiontitle);
		initClicks();
	}

	/**
	 * Reattaches the same handler objects, which read _listener at click time, so calling it
	 * before or after setOnClickListener gives the same result.
	 */
	public void initClicks() {
		mGoHome.setOnClickListener(mHomeClickedHandler);
		mGoNext.setOnClickListener(mNextClickedHandler);
		mGoBack.setOnClickListener(mBackClickedHandler);
		mLogoutButton.setOnClickListener(mLogoutClickedHandler);
	}

	/**
	 * Boolean overload of View.setVisibility: it changes only the home, back and next controls and
	 * leaves this view, the logout button and the back-action control as they are.
	 */
	public void setVisibility( boolean visible ){
		if( visible ){
			mGoHome.setVisibility(View.VISIBLE);
			mGoBack.setVisibility(View.VISIBLE);
			mGoNext.setVisibility(View.VISIBLE);
		} else {
			mGoHome.setVisibility(View.GONE);
			mGoBack.setVisibility(View.GONE);
			mGoNext.setVisibility(View.GONE);
		}
	}

	public LinearLayout getGoBackButton() {
		return mGoBack;
	}

	public TextView getGoBackButtonTitle() {
		return mGoBackTitle;
	}

	public TextView getGoNextButtonTitle() {
		return mGoNextTitle;
	}

	public RelativeLayout getGoNextButton() {
		return mGoNext;
	}
	
	public ImageView getGoNextButtonIcon() {
		return mGoNextIcon;
	}

	public ImageView getGoBackButtonIcon() {
		return mGoBackIcon;
	}
	
	public RelativeLayout getGoBackActionButton() {
		return mGoBackAction;
	}
	
	public TextView getGoBackActionTitle(){
		return mGoBackActionTitle;
	}

	/**
	 * Showing the logout button also hides the navigation buttons group; hiding it does not
	 * restore them, so callers must call setNavigationButtonsVisibility themselves.
	 */
	public void setLogoutVisibility(int visibility) {
		mLogoutButton.setVisibility(visibility);
		if (visibility == View.VISIBLE)
			setNavigationButtonsVisibility(View.GONE);
	}
	
	/**
	 * If the inflated layout has no navigation_buttons_layout, findViewById returned null and this
	 * call does nothing.
	 */
	public void setNavigationButtonsVisibility(int visibility) {
		if (mNavigationButtonsView != null)
			mNavigationButtonsView.setVisibility(visibility);
	}

	/********** Listener Handler **********/

	private OnClickListener mHomeClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_listener != null)
				_listener.onHomeButtonClicked();
		}
	};

	private OnClickListener mBackClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_listener != null)
				_listener.onBackButtonClicked();
		}
	};

	private OnClickListener mNextClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_listener != null)
				_listener.onNextButtonClicked();
		}
	};
	
	private OnClickListener mLogoutClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_listener != null)
				_listener.onLogoutButtonClicked();
		}
	};

	// Set OnClickListener of footerBar Items
	public void setOnClickListener( FooterBarViewListener l ){
		// This overloads rather than overrides View.setOnClickListener, since the parameter type
		// differs; a View.OnClickListener set on the root is a separate listener and never
		// replaces this one.
		_listener = l;
	}
	// Interface
	public interface FooterBarViewListener {
		void onHomeButtonClicked();

		void onBackButtonClicked();

		void onNextButtonClicked();
		
		void onLogoutButtonClicked();
	}
}
