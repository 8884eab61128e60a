package com.seltaren.eezytrace.common.enums;

/**
 * Build flavors; the names match BuildConfig.FLAVOR.
 */
public enum EnumProductFlavorsEezytrace {
    dev,
    valid,
    integ,
    demo_multi
}
