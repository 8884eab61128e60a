package com.seltaren.eezytrace.beans.alerts.alertParam.type.notificationMessage;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;

/**
 * JSON notification message of an AlertParam. It becomes, once its placeholders are replaced,
 * the {@link DefaultMessage} of each AlertEvent.
 */
public class DefaultNotificationMessage extends DefaultMessage {
}
