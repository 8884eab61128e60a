package com.seltaren.eezytrace.beans.alerts.alertEvent.type.notification.parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON parameters of a popup notification. No setting is read by the tablet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupParameter {
}
