package com.seltaren.eezytrace.common.enums;

/**
 * Phases of a record, in the order the workflow visits them.
 */
public enum EnumPhaseTypeControl {
    PRE_RECORD,
    CONTROL,
    PRE_SUCCESS,
    PRE_FAILURE;

    /**
     * Moment of a type action within its phase.
     */
    public enum EnumMoment {
        START,
        END
    }
}
