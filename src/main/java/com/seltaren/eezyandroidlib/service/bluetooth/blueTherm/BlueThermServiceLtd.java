/*
 * Finds, connects to and reads classic Bluetooth thermometers, reporting each step to the handle
 * as a message. onStart with a name lists the matching paired devices, then runs a discovery that
 * ends with the finished broadcast or a timeout. onStart with a device connects on a worker thread
 * and sends the open socket, which the caller passes to onReadBluetoothOutputStream to get one
 * report per parsed line. onDisconnect stops it all. Messages are dropped while no handle is set,
 * so setHandle comes first.
 */
package com.seltaren.eezyandroidlib.service.bluetooth.blueTherm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.seltaren.eezyandroidlib.service.bluetooth.AbstractBluetoothHandle;
import com.seltaren.eezyandroidlib.service.bluetooth.IBluetoothBluTherm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Bluetooth (classic, serial port profile) thermometers: lists the paired probes, discovers the others,
 * connects to the chosen one and reads its reports (see BluethermReport).
 */
public class BlueThermServiceLtd implements IBluetoothBluTherm {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** How long discovery may run before it is stopped, in milliseconds. */
    private static final int DISCOVERY_TIME_OUT = 12000;

    private final Context mContext;
    private final String mTemperatureUnit;
    private AbstractBluetoothHandle mHandle;
    private BluetoothAdapter mBluetoothAdapter;
    private BroadcastReceiver mReceiver;
    /**
     * Devices matching the current search, both paired and discovered, without duplicates; the
     * list is cleared at each new search and checked to tell the handle that no device was found.
     */
    private final ArrayList<BluetoothDevice> mFoundDevices = new ArrayList<>();
    private BluetoothSocket mSocket;
    /**
     * Posted on the handle, so the timeout ends the discovery on the main thread, just as the
     * receiver does.
     */
    private final Runnable mDiscoveryTimeOut = new Runnable() {
        @Override
        public void run() {
            finishDiscovery();
        }
    };

    public BlueThermServiceLtd(Context context, String temperatureUnit) {
        mContext = context;
        mTemperatureUnit = temperatureUnit;
    }

    @Override
    public void setHandle(AbstractBluetoothHandle handle) {
        mHandle = handle;
    }

    @Override
    public void onStart(final String deviceName) {
        // Any earlier search is ended first, so its receiver and timeout cannot add devices to the
        // new list or report on it.
        stopDiscovery();
        mFoundDevices.clear();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth; in both cases the handle only hears
        // NO_DEVICE_FOUND and no discovery starts.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            send(AbstractBluetoothHandle.NO_DEVICE_FOUND, null);
            return;
        }
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (matches(device, deviceName)) {
                mFoundDevices.add(device);
            }
        }
        if (!mFoundDevices.isEmpty()) {
            // A copy is sent, so devices discovered later are added to the service's list but not
            // to the one the handle received.
            send(AbstractBluetoothHandle.APPAIRED_DEVICE_FOUND, new ArrayList<>(mFoundDevices));
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (matches(device, deviceName) && !mFoundDevices.contains(device)) {
                        mFoundDevices.add(device);
                        send(AbstractBluetoothHandle.NEW_DEVICE_FOUND, device);
                    }
                } else {
                    finishDiscovery();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mReceiver, filter);
        mBluetoothAdapter.startDiscovery();
        // Without a handle no timeout is posted, and discovery ends only with the system's
        // finished broadcast.
        if (mHandle != null) {
            mHandle.postDelayed(mDiscoveryTimeOut, DISCOVERY_TIME_OUT);
        }
    }

    private static boolean matches(BluetoothDevice device, String deviceName) {
        // Case-insensitive substring test: a device named "Probe 12" matches "probe"; unnamed
        // devices never match.
        return device != null && device.getName() != null
                && device.getName().toLowerCase().contains(deviceName.toLowerCase());
    }

    /** Ends a running discovery once: the handle hears of it, and of no device when none was found. */
    private void finishDiscovery() {
        // stopDiscovery clears mReceiver, so whichever of the timeout and the finished broadcast
        // comes second returns here, and the handle hears of the end once.
        if (mReceiver == null) {
            return;
        }
        stopDiscovery();
        send(AbstractBluetoothHandle.DISCOVERY_FINISHED, null);
        if (mFoundDevices.isEmpty()) {
            send(AbstractBluetoothHandle.NO_DEVICE_FOUND, null);
        }
    }

    private void stopDiscovery() {
        if (mHandle != null) {
            mHandle.removeCallbacks(mDiscoveryTimeOut);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onStart(final BluetoothDevice bluetoothDevice) {
        // Discovery is stopped before connecting, because a running discovery slows down a
        // Bluetooth connection.
        stopDiscovery();
        // connect blocks until it succeeds or fails, so it runs off the calling thread.
        new Thread("BlueThermConnect") {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    socket.connect();
                    mSocket = socket;
                    send(AbstractBluetoothHandle.START_READ_DATA, socket);
                } catch (IOException | SecurityException e) {
                    HashMap<String, Exception> error = new HashMap<>();
                    // The map is keyed by the message; String.valueOf turns a null message into
                    // "null" instead of failing.
                    error.put(String.valueOf(e.getMessage()), e);
                    send(AbstractBluetoothHandle.CONNECTION_ERROR, error);
                }
            }
        }.start();
    }

    @Override
    public void onReadBluetoothOutputStream(final BluetoothSocket bluetoothSocket) {
        new Thread("BlueThermRead") {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(bluetoothSocket.getInputStream(), "UTF-8"));
                    String line;
                    // Loops until the stream ends or reading throws, which closing the socket in
                    // onDisconnect causes; lines the parser rejects with null are skipped.
                    while ((line = reader.readLine()) != null) {
                        BluethermReport report = BluethermReport.parse(line, mTemperatureUnit);
                        if (report != null) {
                            send(AbstractBluetoothHandle.MESURE_FINISH, report);
                        }
                    }
                } catch (IOException e) {
                    // socket closed
                }
            }
        }.start();
    }

    @Override
    public void onDisconnect() {
        stopDiscovery();
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
            mSocket = null;
        }
    }

    private void send(int what, Object obj) {
        // mHandle is read once so that the null check and the send use the same handle; messages
        // are dropped when none is set.
        AbstractBluetoothHandle handle = mHandle;
        if (handle != null) {
            Message message = handle.obtainMessage(what, obj);
            handle.sendMessage(message);
        }
    }
}
