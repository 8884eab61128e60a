/*
 * Pairs a Control with a conformity flag; the flag can be changed after construction, but the
 * control cannot.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.record.Control;

public class ValidationControl {
	private Control mControl;
	private boolean mConform;
	
	public ValidationControl(Control pControl, boolean pConform) {
		mControl = pControl;
		mConform = pConform;
	}

	public Control getControl() {
		return mControl;
	}

	public boolean isConform() {
		return mConform;
	}

	public void setConform(boolean pConform) {
		mConform = pConform;
	}
	
	
}
