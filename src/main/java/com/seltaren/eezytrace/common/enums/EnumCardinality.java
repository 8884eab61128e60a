package com.seltaren.eezytrace.common.enums;

/**
 * Cardinality of one end of an element list relation or of an element list attribute.
 */
public enum EnumCardinality {
    ONE,
    MANY
}
