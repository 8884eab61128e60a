package com.seltaren.eezytrace.common.enums;

/**
 * Column a filter condition applies to; the name is used as the column name.
 */
public enum EnumTargetColumn {
    LABEL,
    DESCRIPTION,
    BARCODE,
    TAG,
    CODE_CLIENT
}
