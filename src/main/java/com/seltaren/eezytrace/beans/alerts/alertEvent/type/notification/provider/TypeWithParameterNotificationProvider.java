/*
 * Notification-provider base that also keeps a typed parameter object parsed from the
 * notification's JSON configuration, such as the PopupParameter, stored once at construction.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider;

import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;

public abstract class TypeWithParameterNotificationProvider<T> extends TypeNotificationProvider  {
	protected T mParameters;

	public TypeWithParameterNotificationProvider(AlertEvent alertEvent, AlertNotifications alertNotification, T parameters) {
		super(alertEvent, alertNotification);
		mParameters = parameters;
	}
}
