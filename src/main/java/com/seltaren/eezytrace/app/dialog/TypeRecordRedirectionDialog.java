/*
 * Shows a yes/no question whose title and message the caller chooses as string resource ids.
 * setTitleResourceId and setTextInfoId must be called before getTextTitleBar and initFragment run,
 * because both fields start at 0, which is not a valid resource id. By default both buttons only
 * dismiss, and setListener swaps in a caller's handler.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TextFragment;

public class TypeRecordRedirectionDialog extends EezyDialog {

	/**
	 * Resolved with getString only when the title and body are built, not when the ids are set.
	 */
	private int mTitleResourceId;
	private int mTextInfoId;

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

	public TypeRecordRedirectionDialog() {
		
	}

	public void setTitleResourceId(int titleResourceId) {
		this.mTitleResourceId = titleResourceId;
	}
	
	public void setTextInfoId(int textInfoId) {
		this.mTextInfoId = textInfoId;
	}
	
	@Override
	protected String getTextTitleBar() {
		return getString(mTitleResourceId).toUpperCase();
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
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEGATIVE_BUTTON, EnumDialogFooterBar.POSITIVE_BUTTON };
	}

	@Override
	protected void initButtonsFooterBar() {
		// The button labels reuse the product tracking yes and no strings.
		mNegativeButton.setText(getString(R.string.product_tracking_btn_no).toUpperCase());
		mPositiveButton.setText(getString(R.string.product_tracking_btn_yes).toUpperCase());
	}

	@Override
	protected void initFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		TextFragment fragment = new TextFragment();
		fragment.setTextInfo(getString(mTextInfoId));
		ft.replace(R.id.eezyDialogFragmentContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();
		
	}

	/**
	 * The replacement handles both buttons, so it must dismiss the dialog itself if the dialog
	 * should close.
	 */
	public void setListener(EezyDialog.EezyDialogListener listener) {
		mListener = listener;
	}
}
