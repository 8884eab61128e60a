/*
 * Zone types keyed by the numeric id stored on a zone, with lookups from that id and from the
 * matching EnumElementList constant.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumZoneType {
    ZONE_STANDARD(1),
    ZONE_STOCKAGE(2),
    ZONE_MOBILE(3);

    private int id;

    EnumZoneType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an unknown id such as 0, unlike EnumControlState.getState, which throws.
     */
    public static EnumZoneType findById(int id) {
        EnumZoneType result = null;
        for (EnumZoneType elt : EnumZoneType.values()) {
            if (elt.getId() == id) {
                result = elt;
                break;
            }
        }
        return result;
    }

    public static EnumZoneType findByEnumElementList(EnumElementList enumZone) {
        // Matches by constant name, which the three zone constants share with EnumElementList. Any
        // other kind, such as FEEDSTOCK, gives null, and a null argument throws.
        return enumZone.name().equals(EnumZoneType.ZONE_STOCKAGE.name()) ? EnumZoneType.ZONE_STOCKAGE
                : enumZone.name().equals(EnumZoneType.ZONE_MOBILE.name()) ? EnumZoneType.ZONE_MOBILE
                : enumZone.name().equals(EnumZoneType.ZONE_STANDARD.name()) ? EnumZoneType.ZONE_STANDARD : null;
    }
}
