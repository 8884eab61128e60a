// Stand-in for the thermometer library (not served by any registry): one probe of a thermometer; the
// reading is in degrees Celsius.
package uk.co.galnorio.thermalib;

public class Sensor {
    private final Device mDevice;
    private final float mReading;

    Sensor(Device device, float readingCelsius) {
        mDevice = device;
        mReading = readingCelsius;
    }

    public Device getDevice() {
        return mDevice;
    }

    public float getReading() {
        return mReading;
    }
}
