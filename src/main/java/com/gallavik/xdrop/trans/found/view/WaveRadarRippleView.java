/*
 * Draws three filled rings that keep moving outward from the view centre. start() lifts progress
 * from its -1 sentinel, and each onDraw draws a frame, advances progress and posts ticker 20 ms
 * later. stop() or detaching from the window sets the sentinel back and removes the pending
 * ticker.
 */
package com.gallavik.xdrop.trans.found.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.DispatchRunnable;
import com.gallavik.xdrop.R;

public class WaveRadarRippleView extends View {

    public Paint paint;
    public float progress = -1;
    public int maxRadius;
    public int centerX = 0;
    public int centerY = 0;
    public float speed = 1f;

    public WaveRadarRippleView(Context context) {
        super(context);
        init(context);
    }

    public WaveRadarRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveRadarRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        paint = new Paint();
        paint.setColor(0xFF508FFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With speed set to the display density, the rings move one dp per frame.
        speed = context.getResources().getDisplayMetrics().density;
        maxRadius = context.getResources()
                .getDimensionPixelSize(R.dimen.share_discover_scan_radar_radius);
    }

    public final void start() {
        if (progress == -1) {
            progress = 0;
            postInvalidate();
        }
    }

    public final void stop() {
        if (progress != -1) {
            progress = -1;
        }
        removeCallbacks(ticker);
        clearAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (progress == -1) {
            return;
        }
        if (centerX <= 0 || centerY <= 0) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
        }
        // Each of the three rings is fainter than the one inside it
        int alpha = (int) ((1.0 - progress / (float) (maxRadius * 3)) * 255.0);
        // With progress p and maxRadius R, the inner ring's alpha is (1 − p/3R)·255 and each outer
        // ring is 85 lower, so p = 0 gives 255, 170, 85; since p < R, all three stay above 0.
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, (int) (maxRadius * (i + 1) + progress), paint);
            alpha -= 255 / (float) 3;
        }
        // Wrapping at maxRadius hands each ring over to the next one without a jump: at p = R,
        // ring i has ring i+1's radius and alpha at p = 0. With R = 100 and speed 3, progress 99
        // becomes 2.
        progress = (progress + speed) % maxRadius;

        // Removing the pending ticker first keeps at most one queued, however often the view
        // redraws.
        removeCallbacks(ticker);
        postDelayed(ticker, 20);
    }

    public final DispatchRunnable ticker = new DispatchRunnable(19, this);

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = -1;
        centerY = -1;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
