// Stand-in for the USB camera library (not served by any registry): the view that shows the preview.
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
    void setAspectRatio(double aspectRatio);

    void onResume();

    void onPause();

    SurfaceTexture getSurfaceTexture();
}
