package com.seltaren.eezytrace.common.enums;

/**
 * Type of a feedstock.
 */
public enum EnumTypeFeedstock {
    RECEIPT
}
