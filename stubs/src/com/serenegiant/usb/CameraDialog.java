// Stand-in for the USB camera library's device picker (not served by any registry): picks the first
// attached USB camera, or reports a cancelled choice when there is none.
package com.serenegiant.usb;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import java.util.List;

public class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }

    public static void showDialog(Activity activity, final CameraDialogParent parent) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                USBMonitor monitor = parent.getUSBMonitor();
                List<UsbDevice> cameras = monitor == null ? null : monitor.getDeviceList();
                if (cameras == null || cameras.isEmpty()) {
                    parent.onDialogResult(true);
                } else {
                    monitor.requestPermission(cameras.get(0));
                    parent.onDialogResult(false);
                }
            }
        });
    }
}
