package com.gallavik.xdrop;

import android.graphics.PointF;

/**
 * One running scale-and-pan animation of a zoomable image view: from scaleStart to scaleEnd while
 * the source point centerStart moves to centerEnd, the focus moving from focusStart to focusEnd
 * on screen. easing 1 is ease-out, 2 ease-in-out; origin tells what started it.
 */
public final class AnimationState {
    public float scaleStart;
    public float scaleEnd;
    public PointF centerStart;
    public PointF centerEnd;
    public PointF centerEndRequested;
    public PointF focusStart;
    public PointF focusEnd;
    public long duration = 500L;
    public boolean interruptible = true;
    public int easing = 2;
    public int origin = 1;
    public long time = System.currentTimeMillis();

    /** Eased value at elapsed ms of duration, from 'from' by 'change'. */
    public static float ease(int easing, long elapsed, float from, float change, long duration) {
        float t = duration <= 0 ? 1f : Math.min(1f, (float) elapsed / (float) duration);
        if (easing == 1) {
            return -change * t * (t - 2f) + from;
        }
        float t2 = t * 2f;
        if (t2 < 1f) {
            return change / 2f * t2 * t2 + from;
        }
        t2 -= 1f;
        return -change / 2f * (t2 * (t2 - 2f) - 1f) + from;
    }
}
