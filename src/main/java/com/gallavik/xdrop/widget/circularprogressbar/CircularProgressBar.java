/*
 * Draws an indeterminate spinner as one arc whose angles come only from the time since the view
 * was created, so each frame is worked out fresh from the clock. onSizeChanged fits the arc's
 * square into the view, and onDraw keeps asking for new frames while the view is visible.
 */
package com.gallavik.xdrop.widget.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate round spinner: an arc that turns and grows and shrinks while the view is shown.
 * setBarColor changes the arc's colour.
 */
public class CircularProgressBar extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float strokeWidth;
    public float minSweep = 20f;
    public float maxSweep = 300f;
    /** Degrees per second of the turning and of the growing. */
    public float rotationSpeed = 300f;
    public float sweepSpeed = 200f;
    public long startTime = SystemClock.uptimeMillis();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A stroke 3 dp wide, converted to pixels for this screen.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF2196F3);
    }

    public void setBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting the square by half the stroke keeps the round-capped stroke inside the view's
        // bounds.
        float half = strokeWidth / 2f;
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
        float start = (seconds * rotationSpeed) % 360f;
        // The sweep goes up and down between min and max.
        float range = maxSweep - minSweep;
        // With the defaults the range is 280, so at 2 s the phase is 400 % 560 = 400, the sweep is
        // 20 + 160 = 180, and the start angle is 600 % 360 = 240.
        float phase = (seconds * sweepSpeed) % (2 * range);
        float sweep = minSweep + (phase < range ? phase : 2 * range - phase);
        canvas.drawArc(bounds, start, sweep, false, paint);
        // Once the view is not VISIBLE no further frame is posted, and the animation loop stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
