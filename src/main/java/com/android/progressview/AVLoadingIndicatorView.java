/*
 * Each onDraw paints a 270-degree arc starting at the current angle, then, while the view is
 * visible, moves the angle on by 10 degrees and asks for another frame 16 ms later, so the turning
 * lasts only as long as drawing keeps rescheduling itself.
 */
package com.android.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc that turns while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private static final long FRAME_DELAY = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
        // 4 dp in pixels; setIndicatorStroke instead takes raw pixels.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setIndicatorStroke(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so insetting by it keeps the arc from being
        // clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            // One full turn takes 36 frames, about 0.6 s at 16 ms each.
            angle = (angle + 10) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
