/*
 * Horizontal progress bar (0-100) drawn as a rounded track with the loaded part in the loading color.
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
 * The gray track fills the whole view, and the colored part grows from the left edge.
 */
public class SDKProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public SDKProgressBar(Context context) {
        this(context, null);
    }

    public SDKProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setColor(Color.parseColor("#FF8A00"));
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * @param color color text such as "#FF8A00"; text that is no color is ignored
     */
    public void setProgressLoadingColor(String color) {
        // Any exception from parsing is swallowed, which leaves the old color in place without a
        // redraw.
        try {
            mProgressPaint.setColor(Color.parseColor(color));
            invalidate();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives both ends a fully round cap.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // Float division keeps fractional pixels: 200 px wide at 45 gives a 90 px fill, and 0
        // gives an empty rectangle.
        mRect.set(0, 0, getWidth() * mProgress / 100f, getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
    }
}
