// Stand-in for the USB camera library (not served by any registry): see AbstractUVCCameraHandler.
package com.serenegiant.usbcameracommon;

import android.app.Activity;

import com.serenegiant.widget.CameraViewInterface;

public class UVCCameraHandler extends AbstractUVCCameraHandler {

    public static UVCCameraHandler createHandler(Activity activity, Object parent, CameraViewInterface cameraView,
                                                 int encoderType, int width, int height, int format) {
        return new UVCCameraHandler();
    }
}
