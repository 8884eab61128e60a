package com.seltaren.eezytrace.common.enums;

/**
 * Severity of an alert.
 */
public enum EnumSeverity {
    INFO,
    WARNING,
    DANGER
}
