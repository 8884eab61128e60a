package com.seltaren.eezyandroidlib.enumeration;

/**
 * The services whose last request date is kept for the tablet.
 */
public enum ServiceTabletLastRequest {
    SYNCHRONIZATION_SERVICE, UPDATE_SERVICE
}
