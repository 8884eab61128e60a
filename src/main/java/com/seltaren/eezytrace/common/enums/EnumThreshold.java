package com.seltaren.eezytrace.common.enums;

/**
 * Response of a three thresholds control.
 */
public enum EnumThreshold {
    GREEN,
    YELLOW,
    RED
}
