/*
 * Two attendance states, declared as PRE_ATTENDANCE then ATTENDANCE.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumAttendanceState {
    PRE_ATTENDANCE,
    ATTENDANCE;
}
