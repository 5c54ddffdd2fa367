package com.gallavik.xdrop.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gallavik.xdrop.AnimationUpdater;

/**
 * Thin horizontal bar of the session summary: progress runs 0..100 and moves towards
 * targetProgress with an animation (AnimationUpdater mode 0 drives the frames).
 */
public class StatsProgressBar extends View {
    public int progress;
    public int targetProgress;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;

    public StatsProgressBar(Context context) {
        this(context, null);
    }

    public StatsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setColor(0x33FFFFFF);
        barPaint.setColor(0xFFFFFFFF);
    }

    /** Animates from the shown progress to the new one (clamped to 0..100). */
    public final void setProgress(int value) {
        int end = Math.max(0, Math.min(100, value));
        if (end == targetProgress && (animator == null || !animator.isRunning())) {
            return;
        }
        targetProgress = end;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(progress, end);
        animator.setDuration(300L);
        animator.addUpdateListener(new AnimationUpdater(end, 0, this));
        animator.start();
        if (Math.abs(end - progress) < 5) {
            // Small steps are dropped by the updater, so they are drawn at once.
            progress = end;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        canvas.drawRect(0, 0, w * Math.max(0, Math.min(100, progress)) / 100f, h, barPaint);
    }
}
