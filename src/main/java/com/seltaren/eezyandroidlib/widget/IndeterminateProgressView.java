/*
 * Draws a light ring with a darker quarter arc and spins the arc by redrawing itself: each onDraw
 * paints the current frame, moves the start angle on and schedules the next frame while the view
 * is shown.
 */
package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc showing that work is in progress.
 */
public class IndeterminateProgressView extends View {

    private static final long FRAME_DELAY_MS = 80;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Start of the 90-degree arc in degrees, kept in [0, 360) by onDraw.
     */
    private float mStartAngle;

    public IndeterminateProgressView(Context context) {
        this(context, null);
    }

    public IndeterminateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        setColorScheme(Color.LTGRAY, Color.DKGRAY);
    }

    /**
     * @param backgroundColor colour of the ring
     * @param progressColor colour of the turning arc
     */
    public void setColorScheme(int backgroundColor, int progressColor) {
        mBackPaint.setColor(backgroundColor);
        mArcPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, at least 2 px. A 200x100 view gives 10, so
        // the oval's bounds are (10, 10, 190, 90), which keeps the stroke inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        mBackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(mBounds, mBackPaint);
        canvas.drawArc(mBounds, mStartAngle, 90, false, mArcPaint);
        // Each frame adds 8 degrees, so 352 wraps to 0, and asks for the next frame 16 ms later.
        // Once the view is hidden, the last frame stays and no more are scheduled.
        if (isShown()) {
            mStartAngle = (mStartAngle + 8) % 360;
            postInvalidateDelayed(16);
        }
    }
}
