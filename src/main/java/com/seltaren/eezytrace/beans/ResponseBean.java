/*
 * Describes one response change: whether it is an addition, its response type and value, and an
 * optional ControlResponse attached after construction.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.record.ControlResponse;

public class ResponseBean {
	private boolean mIsAdd;
	private boolean mUpdateResponse;
	private EnumTypeResponse mTypeResponse;
	private Object mValueResponse;
	private ControlResponse mControlResponse;
	
	public ResponseBean(boolean pIsAdd, EnumTypeResponse pTypeResponse,
			Object pValueResponse) {
		mIsAdd = pIsAdd;
		mTypeResponse = pTypeResponse;
		mValueResponse = pValueResponse;
		// Every new instance starts flagged for update. Callers clear the flag through
		// setUpdateResponse.
		mUpdateResponse = true;
		// Stays null until setControlResponse is called, so getControlResponse can return null.
		mControlResponse = null;
	}

	public boolean isUpdateResponse() {
		return mUpdateResponse;
	}

	public void setControlResponse(ControlResponse pControlResponse) {
		mControlResponse = pControlResponse;
	}
	public void setUpdateResponse(boolean pUpdateResponse) {
		mUpdateResponse = pUpdateResponse;
	}
	
	public boolean isAdd() {
		return mIsAdd;
	}

	public EnumTypeResponse getTypeResponse() {
		return mTypeResponse;
	}

	public Object getValueResponse() {
		return mValueResponse;
	}

	public ControlResponse getControlResponse() {
		return mControlResponse;
	}
	
	
	
}
