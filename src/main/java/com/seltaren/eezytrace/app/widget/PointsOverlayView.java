/*
 * Keeps the latest array of detected points and, on each draw, paints a filled yellow dot of
 * radius 10 px at each point. A null array draws nothing.
 */
package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view drawn over the QR code reader: marks the points where a code was detected.
 */
public class PointsOverlayView extends View {

    private PointF[] mPoints;
    private final Paint mPaint = new Paint();

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.YELLOW);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        // The array is kept, not copied, and invalidate schedules a redraw. The points are read as
        // this view's own coordinates.
        mPoints = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints != null) {
            for (PointF point : mPoints) {
                canvas.drawCircle(point.x, point.y, 10, mPaint);
            }
        }
    }
}
