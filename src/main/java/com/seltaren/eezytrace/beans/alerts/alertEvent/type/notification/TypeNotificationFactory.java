/*
 * Chooses which notification provider serves an alert event, giving an active popup entry priority
 * over an active bell entry. The event passed to the constructor is handed to whichever provider
 * gets built. A popup entry's JSON parameters are parsed into a PopupParameter with Jackson, and a
 * parse failure throws PlatformException. The result is null when the list is null or empty, or
 * when no active entry has the popup or bell code type.
 */
package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.parameter.PopupParameter;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.BellNotificationProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.PopupNotificationProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.provider.TypeNotificationProvider;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;

public class TypeNotificationFactory extends Factory<TypeNotificationProvider, Collection<AlertNotifications>> {

	/**
	 * The owning event, passed into every provider this factory creates.
	 */
	private AlertEvent mAlertEvent;

	public TypeNotificationFactory(AlertEvent alertEvent) {
		mAlertEvent = alertEvent;
	}

	@Override
	public TypeNotificationProvider getInstanceWithCode(Collection<AlertNotifications> alertNotifications) throws PlatformException {
		if (alertNotifications == null || alertNotifications.isEmpty()) {
			return null;
		}

		// Popup priority
		boolean bellActif = false;
		// The first pass returns on the first active popup entry and only notes bells, so a popup
		// wins whatever its position; for example, entries [active bell, active popup] give a
		// PopupNotificationProvider.
		for (AlertNotifications alertNotification : alertNotifications) {
			if (alertNotification.isActive()) {
				if (alertNotification.getCodeType() != null && PopupNotificationProvider.NOTIFICATION_TYPE.equals(alertNotification.getCodeType())) {
					PopupParameter parameters = null;
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						parameters = objectMapper.readValue(alertNotification.getParameters(), PopupParameter.class);
					} catch (IOException e) {
						throw new PlatformException(CodeException.IO_ERROR, "Error during read JSON alertNotification parameters : PopupParameter.", e);
					}
					return new PopupNotificationProvider(mAlertEvent, alertNotification, parameters);
				} else if (alertNotification.getCodeType() != null && BellNotificationProvider.NOTIFICATION_TYPE.equals(alertNotification.getCodeType())) {
					bellActif = true;
				}
			}
		}

		// Bell
		if (bellActif) {
			// The second pass returns the first active bell entry; bellActif only lets this loop
			// be skipped when the first pass saw no active bell.
			for (AlertNotifications alertNotification : alertNotifications) {
				if (alertNotification.isActive()) {
					if (alertNotification.getCodeType() != null && BellNotificationProvider.NOTIFICATION_TYPE.equals(alertNotification.getCodeType())) {
						return new BellNotificationProvider(mAlertEvent, alertNotification);
					}
				}
			}
		}

		// Inactive entries and unknown code types end here, and AlertEventTypeFactory turns this
		// null into a PlatformException.
		return null;
	}
}
