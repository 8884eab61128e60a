/*
 * Alert-event provider for the "PARAMETERIZED.MESSAGE" code type: it only pairs the chosen
 * notification provider with the parsed DefaultMessage and has no result.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.provider;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;

public class ParameterizedMessageAlertEventProvider extends TypeAlertEventProvider<TypeNotificationProvider, DefaultMessage>  {

	public ParameterizedMessageAlertEventProvider(TypeNotificationProvider notificationType, DefaultMessage messageType) {
		super(notificationType, messageType);
	}

}
