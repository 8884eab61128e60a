/*
 * Builds the alert-event provider for an AlertEvent. It parses the event's JSON message into a
 * DefaultMessage with Jackson and asks TypeNotificationFactory to pick a notification provider
 * from the event's alert notifications. It gives that provider the message, then chooses the
 * concrete alert-event class from the alert parameter's code type. Reminder events also parse the
 * event's JSON result into a ReminderTRResult. An invalid event or an unknown code type yields
 * null, while JSON failures and a missing notification provider throw PlatformException.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.ParameterizedMessageAlertEventProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.ReminderTRAlertEventProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.TypeAlertEventProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.TypeNotificationFactory;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.result.ReminderTRResult;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;

public class AlertEventTypeFactory extends Factory<TypeAlertEventProvider, AlertEvent>{

	@Override
	public TypeAlertEventProvider getInstanceWithCode(AlertEvent alertEvent) throws PlatformException {
		TypeAlertEventProvider typeAlertEvent = null;
		
		// Alert Event invalid
		if (alertEvent == null || alertEvent.getAlertParam() == null || alertEvent.getAlertParam().getCodeType() == null) 	{
			// An event lacking parameters or a code type cannot be dispatched, so the caller gets
			// null instead of an exception.
			return null;
		}
		
		DefaultMessage defaultMessage = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// The message is parsed before the code type is examined, so a malformed message
			// throws even when the code type would later be unknown.
			defaultMessage = objectMapper.readValue(alertEvent.getMessage(), DefaultMessage.class);
		} catch (IOException e) {
			throw new PlatformException(CodeException.IO_ERROR, "Error during read JSON message : AlertEvent.", e);
		}
		
		Collection<AlertNotifications> alertsNotifications = alertEvent.getAlertParam().getAlertNotifications();
		TypeNotificationFactory factory = new TypeNotificationFactory(alertEvent);
		TypeNotificationProvider typeNotificationProvider = factory.getInstanceWithCode(alertsNotifications);
		// The notification factory returns null for a null or empty notification list, or when no
		// active entry is a popup or bell, and that case is turned into an error here.
		if (typeNotificationProvider == null) {
			throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "TypeNotificationProvider is null because factory impossible to construct or any alertNotifications is actived.");
		}
		// The message must be set here because PopupNotificationProvider.execute later reads
		// mDefaultMessage for its title and body.
		typeNotificationProvider.setMessage(defaultMessage);
		
		// Switching on a String throws NullPointerException for null, which is why a null code
		// type was rejected above.
		switch (alertEvent.getAlertParam().getCodeType()) {
			case "PARAMETERIZED.MESSAGE": 
			{
				typeAlertEvent = new ParameterizedMessageAlertEventProvider(typeNotificationProvider, defaultMessage);
				break;
			}
			case "REMINDER.TYPE.RECORD":
			{
				// Result
				ReminderTRResult reminderTRResult = null;
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// Only reminder events carry a result, so the result JSON is parsed in this
					// branch alone.
					reminderTRResult = objectMapper.readValue(alertEvent.getResult(), ReminderTRResult.class);
				} catch (IOException e) {
					throw new PlatformException(CodeException.IO_ERROR, "Error during read JSON result : ReminderTypeRecord.", e);
				}
							
				typeAlertEvent = new ReminderTRAlertEventProvider(typeNotificationProvider, defaultMessage, reminderTRResult);
				break;
			}
			default: 
			{
				// An unrecognised code type returns null, even though the message was parsed and a
				// notification provider was already built.
				break;
			}
		}
		return typeAlertEvent;
	}

	
}
