package com.seltaren.eezytrace.app.dialog;

import com.seltaren.eezytrace.R;

/**
 * Information popup that tells the user that his profile is inactive.
 */
public class ProfileInactiveDialog extends InformationTabletDialog {

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.user_profile_inactive_title).toUpperCase();
	}
}
