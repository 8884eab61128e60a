package com.seltaren.eezyandroidlib.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * A Bluetooth (classic) thermometer service: finds the probes, connects to one and reads its reports,
 * telling the handle at each step.
 */
public interface IBluetoothBluTherm {

    void setHandle(AbstractBluetoothHandle handle);

    /** Looks for the paired and nearby devices whose name contains the given text. */
    void onStart(String deviceName);

    /** Connects to the device; the handle gets the open socket or the error. */
    void onStart(BluetoothDevice bluetoothDevice);

    /** Reads the probe's reports from the socket until it is closed. */
    void onReadBluetoothOutputStream(BluetoothSocket bluetoothSocket);

    void onDisconnect();
}
