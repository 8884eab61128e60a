package com.seltaren.eezytrace.common.enums;

/**
 * State of the wifi and of the connection to the server.
 */
public enum EnumWifiStates {
    CONNECTED,
    NOT_AVAILABLE,
    DISACTIVATED,
    INVALID_SSID,
    ERROR_CONNECTING,
    RESPONSE_200,
    RESPONSE_404,
    RESPONSE_OTHER_CODES
}
