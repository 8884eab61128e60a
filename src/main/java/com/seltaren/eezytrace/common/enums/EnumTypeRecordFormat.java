package com.seltaren.eezytrace.common.enums;

/**
 * Format of a type record and of its records.
 */
public enum EnumTypeRecordFormat {
    STANDARD,
    MULTI_INPUT,
    CHECKLIST
}
