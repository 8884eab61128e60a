/*
 * Names the kinds of element a list can hold and converts between them and entities or stored
 * codes. getEnumType maps an entity by its runtime class and resolves a Zone further through
 * EnumZoneType using the id of the zone's type. getEnumTypeFromCode maps a code by exact constant
 * name. Neither method throws when nothing matches; both return null instead.
 */
package com.seltaren.eezytrace.common.enums;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.zone.Zone;

public enum EnumElementList {
    FEEDSTOCK,
    MEALS,
    ZONE_STANDARD,
    ZONE_STOCKAGE,
    ZONE_MOBILE,
    RESIDUAL,
    FREQUENCE,
    THING,
    PRODUCT_TRACKING,
    RECIPE,
    SUPPLIER;

    public static EnumElementList[] getEnumTypeZone() {
        return new EnumElementList[]{ZONE_MOBILE, ZONE_STANDARD, ZONE_STOCKAGE};
    }

    /**
     * Codes are compared ignoring case, so "supplier" also returns false. Any other code,
     * including one that matches no constant, returns true. A null code also returns true, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isEnumWithMinMaxTol(ElementList elementList) {
        return !PRODUCT_TRACKING.name().equalsIgnoreCase(elementList.getCode())
                && !SUPPLIER.name().equalsIgnoreCase(elementList.getCode());
    }

    public static EnumElementList getEnumType(AbstractAuditedDataComponentEntity element) {
        if (element != null) {
            if (element instanceof Feedstock) {
                return FEEDSTOCK;
            } else if (element instanceof Meals) {
                return MEALS;
            } else if (element instanceof Zone) {
                // A zone whose type id matches no EnumZoneType gets null from findById and falls
                // through to the final return null.
                Zone zone = (Zone) element;
                EnumZoneType enumZoneType = EnumZoneType.findById(zone.getType().getId());
                if (enumZoneType == EnumZoneType.ZONE_STANDARD) {
                    return ZONE_STANDARD;
                } else if (enumZoneType == EnumZoneType.ZONE_STOCKAGE) {
                    return ZONE_STOCKAGE;
                } else if (enumZoneType == EnumZoneType.ZONE_MOBILE) {
                    return ZONE_MOBILE;
                }
            } else if (element instanceof Residual) {
                return RESIDUAL;
            } else if (element instanceof Frequence) {
                return FREQUENCE;
            } else if (element instanceof Thing) {
                return THING;
            } else if (element instanceof Recipe) {
                return RECIPE;
            } else if (element instanceof Supplier) {
                return SUPPLIER;
            }
        }
        // This return is reached for a null element, a class not listed above, or a zone of
        // unknown type.
        return null;
    }

    public static EnumElementList getEnumTypeFromCode(String code) {
        if (code != null) {
            for (EnumElementList enu : EnumElementList.values()) {
                // The match is case-sensitive, unlike isEnumWithMinMaxTol, so "feedstock" returns
                // null.
                if (enu.name().equals(code)) {
                    return enu;
                }
            }
        }
        return null;
    }
}
