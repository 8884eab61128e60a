package com.seltaren.eezytrace.common.enums;

/**
 * Comparison of a filter condition with its target column.
 */
public enum EnumCompare {
    BEGIN,
    END,
    CONTAINS,
    EXCLUDE,
    EQUAL,
    DIFFERENT
}
