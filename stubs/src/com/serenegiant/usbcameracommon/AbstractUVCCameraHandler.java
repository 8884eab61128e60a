// Stand-in for the USB camera library (not served by any registry); no camera is driven: opening a device
// reports an error to the callbacks and the handler stays closed, so nothing is previewed or captured.
package com.serenegiant.usbcameracommon;

import android.graphics.Bitmap;

import com.serenegiant.usb.USBMonitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUVCCameraHandler {

    public interface CameraCallback {
        void onOpen();

        void onClose();

        void onStartPreview();

        void onPictureCaptured(Bitmap picture);

        void onError(Exception e);
    }

    private final List<CameraCallback> mCallbacks = new ArrayList<>();

    public void addCallback(CameraCallback callback) {
        mCallbacks.add(callback);
    }

    public boolean isOpened() {
        return false;
    }

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        for (CameraCallback c : mCallbacks) c.onError(new UnsupportedOperationException("No USB camera driver"));
    }

    public void close() {
    }

    public void release() {
        mCallbacks.clear();
    }

    public void startPreview(Object surface) {
    }

    public void stopPreview() {
    }

    public void captureStill() {
    }
}
