/*
 * Alert-event provider for the "REMINDER.TYPE.RECORD" code type, holding the notification
 * provider, the parsed DefaultMessage and the ReminderTRResult read from the event's result JSON,
 * exposed by getResultType.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.provider;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.result.ReminderTRResult;

public class ReminderTRAlertEventProvider extends TypeAlertEventWithResultProvider<TypeNotificationProvider, DefaultMessage, ReminderTRResult>  {

	public ReminderTRAlertEventProvider(TypeNotificationProvider notificationType, DefaultMessage messageType, ReminderTRResult resultType) {
		super(notificationType, messageType, resultType);
	}
}
