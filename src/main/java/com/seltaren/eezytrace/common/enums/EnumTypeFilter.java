/*
 * Record filters, each paired with a _DATE variant.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumTypeFilter {
    ALL,
    ALL_DATE,
    NC,
    NC_DATE,
    C,
    C_DATE,
    NC_MAJOR,
    NC_MAJOR_DATE,
    NC_MINOR,
    NC_MINOR_DATE;

    /**
     * True for the five _DATE constants. A null filter throws a NullPointerException.
     */
    public static boolean isFilterByDate(EnumTypeFilter typeFilter) {
        return typeFilter.equals(ALL_DATE)
                || typeFilter.equals(NC_DATE)
                || typeFilter.equals(C_DATE)
                || typeFilter.equals(NC_MAJOR_DATE)
                || typeFilter.equals(NC_MINOR_DATE);
    }
}
