/*
 * Pairs each of the two alert types with a dotted label string returned by getLabel.
 */
package com.seltaren.eezytrace.common.enums.alerts;

public enum EnumAlertType {

	PARAMETERIZED_MESSAGE("PARAMETERIZED.MESSAGE"),
	REMINDER_TYPE_RECORD("REMINDER.TYPE.RECORD");

	private String label;

	private EnumAlertType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
