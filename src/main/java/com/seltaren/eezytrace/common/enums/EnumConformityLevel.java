package com.seltaren.eezytrace.common.enums;

/**
 * Level of a non-conformity.
 */
public enum EnumConformityLevel {
    NC_MINOR,
    NC_MAJOR
}
