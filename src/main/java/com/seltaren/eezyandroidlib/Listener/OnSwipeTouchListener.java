/*
 * Feeds touch events to a GestureDetector and, on a fling that is both long and fast enough, calls
 * one of four callbacks with the view given at construction. The callback is chosen by whichever
 * of the horizontal and vertical moves is larger.
 */
package com.seltaren.eezyandroidlib.Listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener telling a swipe on a view, by its main direction.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance is in pixels and speed in pixels per second; a fling must pass both thresholds,
     * strictly, on its main axis.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context, final View view) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view pass the rest of the gesture to onTouch;
                // without it, onFling would never be reached.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the first event there is no start point to measure from, so the fling is
                // left unconsumed.
                if (e1 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Example: a move of 150 right and 40 up at 300 px/s is horizontal, passes both
                // thresholds and calls onSwipeRight. Equal moves on both axes fall to the vertical
                // branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight(view);
                        } else {
                            onSwipeLeft(view);
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (diffY > 0) {
                        onSwipeBottom(view);
                    } else {
                        onSwipeTop(view);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    protected abstract void onSwipeLeft(View view);

    protected abstract void onSwipeRight(View view);

    protected abstract void onSwipeTop(View view);

    protected abstract void onSwipeBottom(View view);
}
