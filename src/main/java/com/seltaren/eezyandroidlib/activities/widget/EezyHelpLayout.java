/*
 * Abstract base for a help panel. Subclasses build the views in initViews and decide in
 * setHelpVisibility how the panel is shown or hidden, while getHelpClickHandler hands out a
 * listener that triggers that toggle.
 */
package com.seltaren.eezyandroidlib.activities.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class EezyHelpLayout {
	protected Activity mActivity;
	protected RelativeLayout mHelpLayout;
	protected Button mCloseButton;
	protected TextView mHelpText;
	protected String mTextStr;

	/**
	 * initViews runs inside this constructor, after mActivity is set but before any subclass field
	 * initializers, so it cannot rely on subclass fields.
	 */
	public EezyHelpLayout(Activity activity){
		mActivity = activity;
		initViews();
	}
	protected View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setHelpVisibility();
		}
	};
	public View.OnClickListener getHelpClickHandler (){
		return mHelpClickedHandler;
	}
	/**
	 * Requires initViews to have assigned mHelpLayout.
	 */
	public int getHelpVisibility (){
		return mHelpLayout.getVisibility();
	}
	public abstract void setHelpVisibility ();

	protected abstract void initViews();
}
