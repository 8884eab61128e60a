/*
 * Numbers the two alert notification events with integer ids and resolves an id back to its
 * constant.
 */
package com.seltaren.eezytrace.common.enums.alerts;

public enum EnumAlertEventNotification {

	EVENT_BELL(1),
	EVENT_POPIN(2);

	private int id;

	private EnumAlertEventNotification(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public static EnumAlertEventNotification findById(int id) {
		EnumAlertEventNotification result = null;
		for (EnumAlertEventNotification alertEventNotification : values()) {
			if (alertEventNotification.getId() == id) {
				result = alertEventNotification;
				break;
			}
		}
		// Stays null when no constant has the id, e.g. findById(3).
		return result;
	}

}
