/*
 * The four states a product tracking entry can take.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumProductTrackingState {
    FAILURE,
    ON_GOING,
    REMOVED_SALES,
    SOLD;
}
