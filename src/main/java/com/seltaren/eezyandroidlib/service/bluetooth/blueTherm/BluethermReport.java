package com.seltaren.eezyandroidlib.service.bluetooth.blueTherm;

import java.util.Locale;

/**
 * One report of a Bluetooth (classic) probe. The probe sends it as a text line
 * "serial number,probe type,reading in degrees Celsius,battery percentage".
 */
public class BluethermReport {

    public String serialNumber;
    public String probeType;
    public double Input1Reading;
    public String temperatureUnit;
    public double batteryPercentage;

    /**
     * Reads a report line; the reading is given in the unit asked ("°F" converts, anything else stays
     * Celsius). Returns null for a line that is not a report.
     */
    public static BluethermReport parse(String line, String unit) {
        String[] fields = line.trim().split(",");
        if (fields.length != 4) {
            return null;
        }
        try {
            BluethermReport report = new BluethermReport();
            report.serialNumber = fields[0];
            report.probeType = fields[1];
            double celsius = Double.parseDouble(fields[2]);
            report.temperatureUnit = unit;
            report.Input1Reading = "°F".equalsIgnoreCase(unit) ? celsius * 9 / 5 + 32 : celsius;
            report.batteryPercentage = Double.parseDouble(fields[3]);
            return report;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s %s %.1f%s %.0f%%", serialNumber, probeType, Input1Reading, temperatureUnit, batteryPercentage);
    }
}
