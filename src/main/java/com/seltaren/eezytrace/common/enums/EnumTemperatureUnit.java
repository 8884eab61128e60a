/*
 * Pairs each temperature unit with its display symbol and can resolve a symbol back to its unit.
 */
package com.seltaren.eezytrace.common.enums;

public enum EnumTemperatureUnit {
    FAHRENHEIT("°F"),
    CELSIUS("°C");

    private final String unitString;

    private EnumTemperatureUnit(String unitString) {
        this.unitString = unitString;
    }

    public String getUnitString() {
        return unitString;
    }

    /**
     * Matches the symbol ignoring case. An unknown or null string returns null rather than
     * throwing.
     */
    public static EnumTemperatureUnit getType(String unitString) {
        EnumTemperatureUnit result = null;
        for (EnumTemperatureUnit elt : EnumTemperatureUnit.values()) {
            if (elt.getUnitString().equalsIgnoreCase(unitString)) {
                result = elt;
                break;
            }
        }
        return result;
    }
}
