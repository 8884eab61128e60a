package com.seltaren.eezytrace.common.enums;

/**
 * Codes of the control element lists the tablet knows.
 */
public enum EnumControlElementList {
    CTRL_ELT_LIST_SPECIFIC_LOCATION
}
