/*
 * Inflates a title bar with a mandatory marker, an icon, a title text, a help button and a shadow,
 * and exposes a setter for each. Both constructors call init, which only binds the views; text,
 * icon, visibilities and click listeners are all left to the caller.
 */
package com.seltaren.eezyandroidlib.activities.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

public class EezyTitleBarLayout extends LinearLayout {

	private LinearLayout mLayout;
	private ImageView mMandatoryTitle;
	private ImageView mIconTitle;
	private TextView mNameTitle;
	private ImageButton mHelpTitle;
	private View mShadowView;

	public EezyTitleBarLayout(Context context) {
		super(context);
		init();
	}

	public EezyTitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.title_bar_layout, this);
		mLayout = (LinearLayout) findViewById(R.id.titleLayoutContent);
		mMandatoryTitle = (ImageView) findViewById(R.id.mandatoryTitle);
		mIconTitle = (ImageView) findViewById(R.id.iconTitle);
		mNameTitle = (TextView) findViewById(R.id.nameTitle);
		mHelpTitle = (ImageButton) findViewById(R.id.helpTitle);
		mShadowView = findViewById(R.id.shadowView);
	}

	/**
	 * Overrides View.setBackgroundColor with the same signature, so a colour set on this widget
	 * goes to the inner titleLayoutContent layout instead of the root; the int is used as a colour
	 * value, not a resource id.
	 */
	public void setBackgroundColor( int backgroundResId ){
		mLayout.setBackgroundColor(backgroundResId);
	}

	public void setMandatoryVisibility( int visibility ){
		mMandatoryTitle.setVisibility(visibility);
	}

	/**
	 * Only replaces the image; call setIconTitleVisibility to show or hide the icon.
	 */
	public void setIconTitleDrawable( Drawable iconDrawable ){
		mIconTitle.setImageDrawable(iconDrawable);
	}

	public void setIconTitleVisibility( int visibility ){
		mIconTitle.setVisibility(visibility);
	}

	public void setNameTitle( String text ){
		mNameTitle.setText(text);
	}

	public void setHelpVisibility( int visibility ){
		mHelpTitle.setVisibility(visibility);
	}

	public void setShadowVisibility( int visibility ){
		mShadowView.setVisibility(visibility);
	}
	
	/**
	 * Both listener setters only attach the callback; visibility is controlled separately by the
	 * matching visibility setters.
	 */
	public void setMandatoryListener( OnClickListener listener ){
		mMandatoryTitle.setOnClickListener(listener);
	}
	
	public void setHelpListener( OnClickListener listener ){
		mHelpTitle.setOnClickListener(listener);
	}
	
	
}
