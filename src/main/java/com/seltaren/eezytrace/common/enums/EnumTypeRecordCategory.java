/*
 * Record categories, each with a fixed long id.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumTypeRecordCategory {
    NANDD(1L),
    RT(2L),
    RR(3L),
    PRODUCT_TRACKING(4L),
    ZONE_SECTION(5L);

    private long id;

    EnumTypeRecordCategory(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public static boolean isRTorRR(Long typeRecordCategory) {
        // Compares a boxed Long with the boxed ids. A null value returns false, and so does any id
        // other than 2 or 3.
        return ((typeRecordCategory != null) && (typeRecordCategory.equals(RT.getId()) || typeRecordCategory.equals(RR.getId())));
    }
}
