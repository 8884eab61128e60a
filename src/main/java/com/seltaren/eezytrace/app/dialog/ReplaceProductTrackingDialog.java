/*
 * Asks a yes/no question about product tracking in a dialog with a blue title bar and a fixed
 * message from resources. Both buttons dismiss the dialog by default. setListener lets a caller
 * replace that behaviour, and subclasses such as RedirectionProductTrackingDialog change only the
 * title and text.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TextFragment;

public class ReplaceProductTrackingDialog extends EezyDialog {

	/**
	 * Neutral is left empty because no neutral button is offered.
	 */
	private EezyDialog.EezyDialogListener mListener = new EezyDialog.EezyDialogListener() {
		
		@Override
		public void onPositiveButtonClicked() {
			getDialog().dismiss();
		}
		
		@Override
		public void onNegativeButtonClicked() {
			getDialog().dismiss();
		}
		
		@Override
		public void onNeutralButtonClicked() {
			
		}
	};

	public ReplaceProductTrackingDialog() {
		
	}

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.product_tracking_popup_title).toUpperCase();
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
		// The negative button is listed before the positive one, and initButtonsFooterBar labels
		// these two buttons no and yes.
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEGATIVE_BUTTON, EnumDialogFooterBar.POSITIVE_BUTTON };
	}

	@Override
	protected void initButtonsFooterBar() {
		mNegativeButton.setText(getString(R.string.product_tracking_btn_no).toUpperCase());
		mPositiveButton.setText(getString(R.string.product_tracking_btn_yes).toUpperCase());
	}

	@Override
	protected void initFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		TextFragment fragment = new TextFragment();
		fragment.setTextInfo(getString(R.string.product_tracking_popup));
		// replace drops whatever fragment already sits in the container, so the body holds a
		// single text fragment.
		ft.replace(R.id.eezyDialogFragmentContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();
		
	}

	public void setListener(EezyDialog.EezyDialogListener listener) {
		mListener = listener;
	}
}
