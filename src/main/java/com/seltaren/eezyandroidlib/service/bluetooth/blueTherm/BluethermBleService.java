package com.seltaren.eezyandroidlib.service.bluetooth.blueTherm;

import android.content.Context;

/**
 * The Bluetooth LE thermometer service as the LE-only screens use it.
 */
public class BluethermBleService extends BlueThermService {

    public BluethermBleService(Context context) {
        super(context);
    }
}
