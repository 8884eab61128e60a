package com.seltaren.eezytrace.app.fragment.utils;

import android.graphics.Bitmap;

/**
 * Receives each picture captured by the USB webcam.
 */
public interface WebCamPictureCallback {
    void onPictureTaken(Bitmap picture);
}
