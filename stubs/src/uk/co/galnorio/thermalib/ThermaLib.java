// Stand-in for the thermometer library (not served by any registry); no thermometer is rebuilt.
// By default a scan finds nothing (onScanComplete(0, 0)). A test or a setting turns on one simulated
// thermometer with simulateDevice(...): a scan then finds it, and once connected it reports its reading
// every second until disconnected. Callbacks run on the main thread.
package uk.co.galnorio.thermalib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class ThermaLib {

    public interface ClientCallbacks {
        void onScanComplete(int errorCode, int numDevices);

        void onNewDevice(Device device, long timestamp);

        void onDeviceUpdated(Device device, long timestamp);

        void onDeviceConnectionStateChanged(Device device, Device.ConnectionState newState, long timestamp);
    }

    public static class ClientCallbacksBase implements ClientCallbacks {
        public void onScanComplete(int errorCode, int numDevices) { }

        public void onNewDevice(Device device, long timestamp) { }

        public void onDeviceUpdated(Device device, long timestamp) { }

        public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState newState, long timestamp) { }
    }

    private static final long UPDATE_PERIOD_MS = 1000;
    private static ThermaLib sInstance;
    private static String[] sSimulated;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ClientCallbacks> mCallbacks = new ArrayList<>();
    private final List<Device> mDevices = new ArrayList<>();

    /**
     * Turns the simulated thermometer on (name, serial number, Bluetooth address, reading in Celsius, battery %) or
     * off (null name); the library starts again with no known device.
     */
    public static void simulateDevice(String name, String serialNumber, String address, float readingCelsius, int batteryLevel) {
        sSimulated = name == null ? null : new String[]{name, serialNumber, address, String.valueOf(readingCelsius), String.valueOf(batteryLevel)};
        sInstance = null;
    }

    public static synchronized ThermaLib instance(Context context) {
        if (sInstance == null) sInstance = new ThermaLib();
        return sInstance;
    }

    public void registerCallbacks(ClientCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) mCallbacks.add(callbacks);
    }

    public void deregisterCallbacks(ClientCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public List<Device> getDeviceList() {
        return new ArrayList<>(mDevices);
    }

    public Device getDeviceWithAddress(String address) {
        for (Device d : mDevices) if (d.getAddress().equalsIgnoreCase(address)) return d;
        return null;
    }

    public void startScanForDevices(int timeoutSeconds) {
        mHandler.post(new Runnable() {
            public void run() {
                String[] s = sSimulated;
                if (s != null && getDeviceWithAddress(s[2]) == null) {
                    Device d = new Device(ThermaLib.this, s[0], s[1], s[2], Float.parseFloat(s[3]), Integer.parseInt(s[4]));
                    mDevices.add(d);
                    for (ClientCallbacks c : new ArrayList<>(mCallbacks)) c.onNewDevice(d, now());
                }
                for (ClientCallbacks c : new ArrayList<>(mCallbacks)) c.onScanComplete(0, mDevices.size());
            }
        });
    }

    public void stopScanForDevices() {
    }

    public void requestConnection(final Device device) throws ThermaLibException {
        if (!mDevices.contains(device)) throw new ThermaLibException("Unknown device");
        setState(device, Device.ConnectionState.CONNECTING);
        mHandler.post(new Runnable() {
            public void run() {
                if (device.getConnectionState() != Device.ConnectionState.CONNECTING) return;
                setState(device, Device.ConnectionState.CONNECTED);
                report(device);
            }
        });
    }

    private void report(final Device device) {
        if (device.getConnectionState() != Device.ConnectionState.CONNECTED) return;
        for (ClientCallbacks c : new ArrayList<>(mCallbacks)) c.onDeviceUpdated(device, now());
        mHandler.postDelayed(new Runnable() {
            public void run() {
                report(device);
            }
        }, UPDATE_PERIOD_MS);
    }

    void disconnect(Device device) {
        if (device.getConnectionState() != Device.ConnectionState.DISCONNECTED) setState(device, Device.ConnectionState.DISCONNECTED);
    }

    private void setState(Device device, Device.ConnectionState state) {
        device.setConnectionState(state);
        for (ClientCallbacks c : new ArrayList<>(mCallbacks)) c.onDeviceConnectionStateChanged(device, state, now());
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }
}
