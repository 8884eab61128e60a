package com.seltaren.eezyandroidlib.enumeration;

/**
 * States of the Wi-Fi connection and of the connection test to the server.
 */
public enum EnumWifiStates {
    CONNECTED("Wi-Fi connected"),
    DISACTIVATED("Wi-Fi disabled"),
    NOT_AVAILABLE("Wi-Fi not available"),
    RESPONSE_204("Connection to the server OK"),
    RESPONSE_404("Server not reachable"),
    RESPONSE_OTHER_CODES("Unexpected answer from the server");

    private final String label;

    EnumWifiStates(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
