// Stand-in for the USB camera library (not served by any registry); no USB camera is driven. It lists the
// attached USB video devices (USB class 14) from the system, and grants a requested device at once.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** An opened device. */
    public static class UsbControlBlock {
        private final UsbDevice mDevice;

        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }
    }

    private final Context mContext;
    private final OnDeviceConnectListener mListener;
    private boolean mRegistered;

    public USBMonitor(Context context, Object parent, OnDeviceConnectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Only sets a flag in this stub: no attach or detach broadcasts are listened for, so onAttach
     * and onDettach are never called, unlike the library's monitor, which registers a receiver for
     * them.
     */
    public void register() {
        mRegistered = true;
    }

    public void unregister() {
        mRegistered = false;
    }

    public void destroy() {
        unregister();
    }

    /** The attached USB video devices. */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> cameras = new ArrayList<>();
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                        cameras.add(device);
                        break;
                    }
                }
            }
        }
        return cameras;
    }

    public void requestPermission(UsbDevice device) {
        if (mRegistered && getDeviceList().contains(device)) {
            mListener.onConnect(device, new UsbControlBlock(device), true);
        } else {
            mListener.onCancel(device);
        }
    }
}
