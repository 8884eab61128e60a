/*
 * Holds a single right constant, RIGHT_TABLET_VALIDATE_NC.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumRight {
    RIGHT_TABLET_VALIDATE_NC,
}
