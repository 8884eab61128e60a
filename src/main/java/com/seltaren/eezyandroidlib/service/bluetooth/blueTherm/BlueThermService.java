/*
 * Wraps the ThermaLib instance for the given context. register sets the one set of callbacks that
 * receives the library's events, search starts a timed scan, and connectDevice asks the library to
 * connect to a device it knows. cancel stops the scan and removes the callbacks, so register must
 * be called again before events are heard again.
 */
package com.seltaren.eezyandroidlib.service.bluetooth.blueTherm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.ThermaLib;
import uk.co.galnorio.thermalib.ThermaLibException;

/**
 * Bluetooth LE thermometers through ThermaLib: scans, hands the library's events to the registered
 * callbacks and connects to a device.
 */
public class BlueThermService {

    /** How long a scan runs, in seconds. */
    private static final int SCAN_TIME_OUT = 10;

    private final ThermaLib mThermaLib;
    private ThermaLib.ClientCallbacks mCallbacks;

    public BlueThermService(Context context) {
        mThermaLib = ThermaLib.instance(context);
    }

    public ThermaLib getThermaLib() {
        return mThermaLib;
    }

    public void register(ThermaLib.ClientCallbacks callbacks) {
        // The previous callbacks are deregistered first, so events never reach two sets at once.
        if (mCallbacks != null) {
            mThermaLib.deregisterCallbacks(mCallbacks);
        }
        mCallbacks = callbacks;
        mThermaLib.registerCallbacks(callbacks);
    }

    public void search() {
        mThermaLib.startScanForDevices(SCAN_TIME_OUT);
    }

    /** Stops the scan and the callbacks. */
    public void cancel() {
        mThermaLib.stopScanForDevices();
        if (mCallbacks != null) {
            mThermaLib.deregisterCallbacks(mCallbacks);
            mCallbacks = null;
        }
    }

    public Device findDeviceWithAdress(String address) {
        return mThermaLib.getDeviceWithAddress(address);
    }

    public void connectDevice(Device device) throws ThermaLibException {
        mThermaLib.requestConnection(device);
    }

    public void connectDevice(BluetoothDevice bluetoothDevice) throws ThermaLibException {
        // The ThermaLib device is looked up by address, so only a device the library already knows
        // can be connected; otherwise a ThermaLibException is thrown.
        Device device = findDeviceWithAdress(bluetoothDevice.getAddress());
        if (device == null) {
            throw new ThermaLibException("No thermometer at " + bluetoothDevice.getAddress());
        }
        connectDevice(device);
    }
}
