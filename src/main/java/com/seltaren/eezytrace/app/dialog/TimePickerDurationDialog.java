/*
 * Same time picker and OK/Cancel flow as TimePickerDialog, shown under the duration title instead.
 */
package com.seltaren.eezytrace.app.dialog;

import com.seltaren.eezytrace.R;

public class TimePickerDurationDialog extends TimePickerDialog {

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.duration_title).toUpperCase();
	}

}
