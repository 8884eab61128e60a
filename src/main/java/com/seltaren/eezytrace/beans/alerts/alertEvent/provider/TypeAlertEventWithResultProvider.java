/*
 * Extends the base alert-event holder with a third value, the parsed result W, which is stored at
 * construction and exposed through getResultType.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.provider;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;

public abstract class TypeAlertEventWithResultProvider<T extends TypeNotificationProvider, V, W> extends TypeAlertEventProvider<T, V>{
	
	protected W mResultType;
	
	public TypeAlertEventWithResultProvider(T notificationType, V messageType, W resultType) {
		super(notificationType, messageType);
		this.mResultType = resultType;
	}
	
	public W getResultType() {
		return mResultType;
	}
}
