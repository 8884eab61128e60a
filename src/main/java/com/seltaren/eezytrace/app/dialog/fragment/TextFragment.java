/*
 * Shows a block of HTML-rendered text, optionally with a chosen typeface and size. The setters
 * only store values, and onCreateView applies them when it builds the view, so they must be called
 * before it runs.
 */
package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

public class TextFragment extends Fragment {

	// variable for text
	private String mTextInfo;
	private Typeface mTypeface;
	/**
	 * Boxed so that null can mean no size was given.
	 */
	private Float mTextSize;
	// text see on page
	private TextView mTextViewInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text, null);

		mTextViewInfo = (TextView) rootView.findViewById(R.id.textInfo);

		if (mTextInfo != null)
			mTextViewInfo.setText(Html.fromHtml(mTextInfo));

		// Both values are set together by setTypefaceAndSize, so either both are present or
		// neither is, and the layout's own style is kept otherwise.
		if (mTypeface != null && mTextSize != null) {
			mTextViewInfo.setTypeface(mTypeface);
			// Size is in points, so 12 gives 12 pt whatever the user's font scale setting.
			mTextViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PT, mTextSize);
		}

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
	 * Define the typeface and the size
	 * 
	 * @param typeface
	 * @param sizePt size in points
	 */
	public void setTypefaceAndSize(Typeface typeface, float sizePt) {
		mTypeface = typeface;
		mTextSize = sizePt;
	}
}
