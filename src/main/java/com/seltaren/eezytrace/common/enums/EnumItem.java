package com.seltaren.eezytrace.common.enums;

/**
 * Kinds of badge counters on processes and type records.
 */
public enum EnumItem {
    TO_DO,
    TO_DO_FREQUENCE,
    TO_VALIDATE,
    ONGOING
}
