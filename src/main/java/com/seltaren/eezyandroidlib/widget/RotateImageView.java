package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns to stay upright when the device turns.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param degree the orientation of the device, in degrees
     * @param animation true to turn smoothly
     */
    public void setOrientation(int degree, boolean animation) {
        RotateLayout.rotate(this, degree, animation);
    }
}
