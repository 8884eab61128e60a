/*
 * Reuses the yes/no dialog of ReplaceProductTrackingDialog, including its dismissing listener and
 * setListener, but supplies its own title and body text; only those two strings differ.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TextFragment;

public class RedirectionProductTrackingDialog extends ReplaceProductTrackingDialog {

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.product_tracking_redirection_popup_title).toUpperCase();
	}

	@Override
	protected void initFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		TextFragment fragment = new TextFragment();
		fragment.setTextInfo(getString(R.string.product_tracking_redirection_popup));
		ft.replace(R.id.eezyDialogFragmentContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
