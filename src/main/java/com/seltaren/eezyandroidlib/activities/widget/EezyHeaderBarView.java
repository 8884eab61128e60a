/*
 * Inflates a header bar that shows a user's abbreviated name and photo, an optional text label,
 * and help and alert-bell icons, each hidden or shown on demand. init only binds child views. Each
 * setter then fills text, makes the relevant views VISIBLE and attaches the caller's click
 * listener to them. The bell can switch between two drawables and report whether it is shown.
 */
package com.seltaren.eezyandroidlib.activities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

public class EezyHeaderBarView extends LinearLayout {

	private LinearLayout mLayout;
	private TextView mFirstName;
	private TextView mLastName;
	private ImageView mUserPhoto;
	private ImageView mBellAlert;
	private ImageView mHelp;
	private View mShadowView;
	private ImageView mPhotoLabel;
	private TextView mTextLabel;

	public EezyHeaderBarView(Context context) {
		super(context);
		init();
	}

	public EezyHeaderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.bar_header_view, this);
		mLayout = (LinearLayout) findViewById(R.id.headerBar);
		mPhotoLabel = (ImageView) findViewById(R.id.photoLabel);
		mTextLabel = (TextView) findViewById(R.id.textLabel);
		mFirstName = (TextView) findViewById(R.id.hearBar_FirstName);
		mLastName = (TextView) findViewById(R.id.hearBar_LastName);
		mUserPhoto = (ImageView) findViewById(R.id.photo);
		mHelp = (ImageView) findViewById(R.id.help);
		mBellAlert = (ImageView) findViewById(R.id.bellAlert);
	}

	public void setBackGroundColor(int colorRes) {
		// Passed directly to View.setBackgroundColor of the inner headerBar layout, so the
		// argument is treated as a colour value, not resolved as a resource.
		mLayout.setBackgroundColor(colorRes);
	}

	/**
	 * Reveals both the text and the photo label and gives both the same listener.
	 */
	public void setTextLabel(String text , OnClickListener listener) {
		mTextLabel.setText(text);
		mTextLabel.setVisibility(VISIBLE);
		mPhotoLabel.setVisibility(VISIBLE);
		setClickManagement(listener);
	}

	public void setClickManagement(OnClickListener listener){
		mTextLabel.setOnClickListener(listener);
		mPhotoLabel.setOnClickListener(listener);
	}
	
	public void setName(String firstName, String lastName ,OnClickListener listener) {

		// The first name is cut to its first character plus a period, and that character is
		// upper-cased: "abc" becomes "A.". An empty first name makes substring throw
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		StringBuilder stringBuilder = new StringBuilder( firstName.substring(0, 1) + "." );
		stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
		mFirstName.setText(stringBuilder);
		mLastName.setText(lastName);
		mFirstName.setVisibility(VISIBLE);
		mLastName.setVisibility(VISIBLE);
		mUserPhoto.setVisibility(VISIBLE);
		
		// One listener serves the initial, the last name and the photo.
		mFirstName.setOnClickListener(listener);
		mLastName.setOnClickListener(listener);
		mUserPhoto.setOnClickListener(listener);
	}
	
	@Deprecated
	public void setfirstName(String text) {
		mFirstName.setText(text);
		mFirstName.setVisibility(VISIBLE);
		mUserPhoto.setVisibility(VISIBLE);
	}

	@Deprecated
	public void setLastName(String text) {
		mLastName.setText(text);
		mLastName.setVisibility(VISIBLE);
		mUserPhoto.setVisibility(VISIBLE);
	}

	@Deprecated // Use now setName(String firstName, String lastName ,OnClickListener listener)
	public void setUserVisibility(int visibility) {
		mFirstName.setVisibility(visibility);
		mLastName.setVisibility(visibility);
		mUserPhoto.setVisibility(visibility);
	}

	/**
	 * The listener is attached whatever the visibility, so a hidden help icon still holds it.
	 */
	public void setHelpVisibility(int visibility , OnClickListener listener) {
		mHelp.setVisibility(visibility);
		mHelp.setOnClickListener(listener);
	}

	@Deprecated // Use now setHelpVisibility(int visibility , OnClickListener listener)
	public void setHelpOnClickListener(OnClickListener listener){
		mHelp.setOnClickListener(listener);
	}
	
	public void setBellVisibility(int visibility , OnClickListener listener){
		mBellAlert.setVisibility(visibility);
		mBellAlert.setOnClickListener(listener);
	}
	
	public boolean getBellVisibility(){
		// True only for VISIBLE; both INVISIBLE and GONE give false.
		return (mBellAlert.getVisibility() == View.VISIBLE ? true : false);
	}
	
	/**
	 * true selects the alerte drawable and false selects no_alert; the bell's visibility is not
	 * changed.
	 */
	public void displayBellYellow(boolean isYellow){
		if(isYellow){
			mBellAlert.setImageResource(R.drawable.alerte);
		}else{
			mBellAlert.setImageResource(R.drawable.no_alert);
		}
	}
	
}
