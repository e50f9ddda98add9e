/*
 * Indeterminate circular progress: an arc that keeps turning. setBackgroundColor sets the arc color.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animation drives itself: each onDraw moves the start angle forward and, while the view is
 * shown, schedules the next frame.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mStartAngle;

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#1E88E5"));
    }

    /**
     * Overridden so the view's own background never changes; the color goes to the arc paint
     * instead.
     */
    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, with 4 px as the minimum: 100 px gives 10, 30
        // px gives 4. The arc's rectangle is inset by the stroke width.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mRect, mStartAngle, 270f, false, mPaint);
        // The arc moves 8 degrees every 16 ms, about 45 frames per turn; the modulo keeps the
        // angle in [0, 360).
        mStartAngle = (mStartAngle + 8f) % 360f;
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
