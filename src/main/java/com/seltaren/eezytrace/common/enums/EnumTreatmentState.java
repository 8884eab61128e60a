package com.seltaren.eezytrace.common.enums;

/**
 * Treatment state of an internal non-conformity.
 */
public enum EnumTreatmentState {
    A_TRAITER,
    EN_COURS,
    TRAITE
}
