/*
 * Renders an alert body from HTML and an optional spent-time text. Both setters only store
 * strings, and onCreateView reads them when it builds the view, so they take effect only if called
 * before the view is created.
 */
package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

public class AlertsTextFragment extends Fragment {

	// variable for text
	private String mTextInfo;
	private String mTextSpentTime;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alerts_text, null);

		TextView mTextBody = (TextView) rootView.findViewById(R.id.textBody);
		
		TextView mTextTimeSpent = (TextView) rootView.findViewById(R.id.textTimeSpent);

		if (mTextInfo != null)
			mTextBody.setText(Html.fromHtml(mTextInfo));
		
		// An empty spent-time string is skipped just like null, so the view keeps whatever text
		// its layout gives it.
		if (mTextSpentTime != null && !mTextSpentTime.isEmpty())
			mTextTimeSpent.setText(mTextSpentTime);

		return rootView;
	}
	

	/**
	 * Define the text
	 * 
	 * @param textInfo
	 */	
	public void setTextInfo(String textInfo) {
		mTextInfo = textInfo;
	}
	
	/**
	 * Define the time consumed
	 * 
	 * @param spentTime
	 */	
	public void setTextSpentTime(String spentTime) {
		mTextSpentTime = spentTime;
	}
}
