/*
 * Eight action kinds, covering zone sections, product tracking, recipes, attendance and rapid
 * cooling.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumTypeAction {
    CHANGE_ZONE_SECTION,
    PRODUCT_TRACKING_NOT_REPLACE,
    PRODUCT_TRACKING_REPLACE,
    PRODUCT_TRACKING_POPUP,
    PRODUCT_TRACKING_POPUP_REDIRECTION,
    RECIPE_PRODUCED,
    ATTENDANCE,
    RAPID_COOLING_REDIRECTION
}
