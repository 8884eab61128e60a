/*
 * Lets the user pinch-zoom the image. A scale detector, fed by an internal touch listener, keeps
 * the total zoom between 1x and 4x. It uses a matrix scale type while zoomed in and goes back to
 * fit-centre at 1x.
 */
package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be zoomed with two fingers (from 1x to 4x). A touch listener set on it
 * still receives every touch.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    /**
     * Total zoom applied so far; onScale keeps it within [1, MAX_SCALE].
     */
    private float mScale = 1f;
    private OnTouchListener mUserTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays in range. At mScale 3, a pinch factor of 2
                // becomes 4/3, giving exactly 4. A shrink below 1x is cut to 1/mScale, giving 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                if (mScale > 1f) {
                    setScaleType(ScaleType.MATRIX);
                    // Starts from the current image matrix, so each step scales on top of the last
                    // around the fingers' focus point.
                    mMatrix.set(getImageMatrix());
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                } else {
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
        // Installed through super so the override below can't replace it. The user's listener runs
        // after the detector, its result is ignored, and every event is consumed.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                if (mUserTouchListener != null) {
                    mUserTouchListener.onTouch(v, event);
                }
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mUserTouchListener = listener;
    }
}
