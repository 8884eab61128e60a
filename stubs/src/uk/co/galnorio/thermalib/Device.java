// Stand-in for the thermometer library (not served by any registry): a Bluetooth LE thermometer as the
// library reports it. Only simulated devices exist (see ThermaLib.simulateDevice).
package uk.co.galnorio.thermalib;

/**
 * Holds one simulated thermometer with a fixed name, address, battery level and a sensor at index
 * 0 only, plus a settable unit and connection state; readings convert from Celsius, and
 * disconnecting goes through the owning ThermaLib.
 */
public class Device {

    public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    public enum Unit {
        CELSIUS("°C"), FAHRENHEIT("°F");

        private final String mUnitString;

        Unit(String unitString) {
            mUnitString = unitString;
        }

        public String getUnitString() {
            return mUnitString;
        }
    }

    private final ThermaLib mLib;
    private final String mName;
    private final String mSerialNumber;
    private final String mAddress;
    private final Sensor mSensor;
    private final int mBatteryLevel;
    private Unit mUnit = Unit.CELSIUS;
    private ConnectionState mState = ConnectionState.DISCONNECTED;

    Device(ThermaLib lib, String name, String serialNumber, String address, float readingCelsius, int batteryLevel) {
        mLib = lib;
        mName = name;
        mSerialNumber = serialNumber;
        mAddress = address;
        mSensor = new Sensor(this, readingCelsius);
        mBatteryLevel = batteryLevel;
    }

    public String getDeviceName() { return mName; }

    public String getSerialNumber() { return mSerialNumber; }

    public String getAddress() { return mAddress; }

    public String getModelNumber() { return mName; }

    public String getManufacturerName() { return "simulated"; }

    public int getBatteryLevel() { return mBatteryLevel; }

    public Sensor getSensor(int index) { return index == 0 ? mSensor : null; }

    public Unit getUnit() { return mUnit; }

    public void setUnit(Unit unit) { mUnit = unit; }

    /** A Celsius value in this device's unit. */
    public float inCurrentUnits(float celsius) {
        return mUnit == Unit.FAHRENHEIT ? celsius * 9f / 5f + 32f : celsius;
    }

    public ConnectionState getConnectionState() { return mState; }

    void setConnectionState(ConnectionState state) { mState = state; }

    public void requestDisconnection() {
        mLib.disconnect(this);
    }
}
