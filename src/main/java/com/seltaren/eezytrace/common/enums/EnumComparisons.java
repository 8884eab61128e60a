package com.seltaren.eezytrace.common.enums;

/**
 * Comparison symbols of a formula control. A label that contains another label is checked first.
 */
public enum EnumComparisons {
    EQUAL_TO("=="),
    LESS_OR_EQUAL_TO("<="),
    GREATER_OR_EQUAL_TO(">="),
    DIFFERENT("!="),
    GREATER_THAN(">"),
    LESS_THAN("<");

    private String label;

    EnumComparisons(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
