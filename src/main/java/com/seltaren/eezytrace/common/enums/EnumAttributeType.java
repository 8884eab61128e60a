/*
 * Lists the seven value types an attribute can be declared with.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumAttributeType {
    BOOLEAN,
    STRING,
    TEXT,
    DATE,
    DATETIME,
    INT,
    FLOAT
}
