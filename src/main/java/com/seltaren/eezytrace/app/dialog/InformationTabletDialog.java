/*
 * Shows a block of text in a dialog with a blue title bar and a single close button. The caller
 * stores the text with setTextInfo, and initFragment later places it in a TextFragment set in a
 * condensed sans-serif face. The default listener answers only the neutral button, by dismissing
 * the dialog.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;
import android.graphics.Typeface;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TextFragment;

public class InformationTabletDialog extends EezyDialog {

	private static final String TEXT_TYPEFACE = "sans-serif-condensed";

	private static final float TEXT_SIZE_PT = 11f;

	private String mTextInfo;

	/**
	 * Positive and negative handlers stay empty because getButtonsFooterBar offers only the
	 * neutral button.
	 */
	private EezyDialog.EezyDialogListener mListener = new EezyDialog.EezyDialogListener() {
		
		@Override
		public void onPositiveButtonClicked() {
			
		}
		
		@Override
		public void onNegativeButtonClicked() {
			
		}
		
		@Override
		public void onNeutralButtonClicked() {
			getDialog().dismiss();
		}
	};

	public InformationTabletDialog() {
		
	}

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.tablet_details_title).toUpperCase();
	}

	@Override
	protected int getBackgroundColorTitleBar() {
		return R.color.eezyBlue;
	}

	@Override
	protected EezyDialog.EezyDialogListener getDialogListener() {
		return mListener;
	}

	@Override
	protected EnumDialogFooterBar[] getButtonsFooterBar() {
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEUTRAL_BUTTON };
	}

	@Override
	protected void initButtonsFooterBar() {
		mNeutralButton.setText(getString(R.string.dialog_button_close).toUpperCase());
	}

	@Override
	protected void initFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		TextFragment fragment = new TextFragment();
		// The text is handed over once, here, so setTextInfo must be called before this point for
		// it to be shown.
		fragment.setTypefaceAndSize(Typeface.create(TEXT_TYPEFACE, Typeface.NORMAL), TEXT_SIZE_PT);
		fragment.setTextInfo(mTextInfo);
		ft.replace(R.id.eezyDialogFragmentContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();
		
	}

	/**
	 * A replacement listener takes over the close button, so it has to dismiss the dialog itself
	 * if the dialog should close.
	 */
	public void setListener(EezyDialog.EezyDialogListener listener) {
		mListener = listener;
	}

	public void setTextInfo(String textInfo) {
		mTextInfo = textInfo;	
	}
}
