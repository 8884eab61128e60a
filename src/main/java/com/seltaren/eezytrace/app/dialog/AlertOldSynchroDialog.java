package com.seltaren.eezytrace.app.dialog;

import com.seltaren.eezytrace.R;

/**
 * Information popup that warns the user that the last synchronization is old.
 */
public class AlertOldSynchroDialog extends InformationTabletDialog {

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.alert_old_synchro_title).toUpperCase();
	}
}
