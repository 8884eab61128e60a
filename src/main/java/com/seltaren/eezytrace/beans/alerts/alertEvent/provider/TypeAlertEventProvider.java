/*
 * Base holder that pairs a notification provider T with a message V, both set at construction;
 * callers read the notification provider back through getNotificationType.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.provider;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;

public abstract class TypeAlertEventProvider<T extends TypeNotificationProvider, V> {
	
	protected T mNotificationType;
	protected V mMessageType;
	
	public TypeAlertEventProvider(T notificationType, V messageType) {
		this.mNotificationType = notificationType;
		this.mMessageType = messageType;
	}
	
	public T getNotificationType() {
		return mNotificationType;
	}
}
