/*
 * Turns the Bluetooth services' messages into calls on its abstract callbacks. A service sends one
 * of the codes below with a matching object, and handleMessage casts the object and calls the
 * callback for that code. Because the handler is bound to the main looper, the callbacks run on
 * the UI thread even when the messages come from worker threads.
 */
package com.seltaren.eezyandroidlib.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BluethermReport;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handler that turns the Bluetooth service's message codes (msg.what) into calls to the abstract
 * callbacks below, on the main thread.
 */
public abstract class AbstractBluetoothHandle extends Handler {

    /**
     * Each code expects its own msg.obj: the paired device list for APPAIRED_DEVICE_FOUND, a
     * BluetoothDevice for NEW_DEVICE_FOUND, the open socket for START_READ_DATA, a BluethermReport
     * for MESURE_FINISH and an error map for CONNECTION_ERROR; the others carry nothing.
     */
    public static final int NO_DEVICE_FOUND = 1;
    public static final int APPAIRED_DEVICE_FOUND = 2;
    public static final int NEW_DEVICE_FOUND = 3;
    public static final int DISCOVERY_FINISHED = 4;
    public static final int START_READ_DATA = 5;
    public static final int MESURE_FINISH = 6;
    public static final int CONNECTION_ERROR = 7;

    protected Context mContext;

    public AbstractBluetoothHandle(Context context) {
        // It uses the main looper rather than the creating thread's, so the handle can be built on
        // any thread.
        super(Looper.getMainLooper());
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // The casts are unchecked, so an object of the wrong type for its code throws
        // ClassCastException here, on the main thread; unknown codes are ignored.
        switch (msg.what) {
            case NO_DEVICE_FOUND:
                onNoDeviceFound();
                break;
            case APPAIRED_DEVICE_FOUND:
                onAppairedDeviceFound((ArrayList<BluetoothDevice>) msg.obj);
                break;
            case NEW_DEVICE_FOUND:
                onNewDeviceFound((BluetoothDevice) msg.obj);
                break;
            case DISCOVERY_FINISHED:
                onDiscoveryFinished();
                break;
            case START_READ_DATA:
                onStartReadData((BluetoothSocket) msg.obj);
                break;
            case MESURE_FINISH:
                onMesureFinish((BluethermReport) msg.obj);
                break;
            case CONNECTION_ERROR:
                errorPrinterMessage((HashMap<String, Exception>) msg.obj);
                break;
            default:
                break;
        }
    }

    protected abstract void onNoDeviceFound();

    protected abstract void errorPrinterMessage(HashMap<String, Exception> errorMessage);

    protected abstract void onStartReadData(BluetoothSocket bluetoothSocket);

    public abstract void onAppairedDeviceFound(ArrayList<BluetoothDevice> bluetoothDeviceArrayList);

    public abstract void onNewDeviceFound(BluetoothDevice bluetoothDevice);

    protected abstract void onDiscoveryFinished();

    protected abstract void onMesureFinish(BluethermReport blue);
}
