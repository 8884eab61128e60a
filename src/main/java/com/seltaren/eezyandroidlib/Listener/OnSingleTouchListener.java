/*
 * Feeds each touch event to a GestureDetector and calls onClick with the view given at
 * construction when the detector reports a single tap. onTouch returns the detector's own answer,
 * so only the events the detector handles are consumed.
 */
package com.seltaren.eezyandroidlib.Listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener telling a single tap on a view, leaving swipes to the view.
 */
public abstract class OnSingleTouchListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;

    public OnSingleTouchListener(Context context, final View view) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick(view);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    protected abstract void onClick(View view);
}
