package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose content turns to stay upright when the device turns.
 */
public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param degree the orientation of the device, in degrees
     * @param animation true to turn smoothly
     */
    public void setOrientation(int degree, boolean animation) {
        rotate(this, degree, animation);
    }

    static void rotate(View view, int degree, boolean animation) {
        float target = -(degree % 360);
        if (animation) {
            view.animate().rotation(target).start();
        } else {
            view.setRotation(target);
        }
    }
}
