/*
 * Builds a 600 ms, non-repeating integer animation on the target ScanAnimator, attaches an update
 * listener and an end listener carrying eventName, starts it and records the start time on the
 * target.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;

public final class RangeAnimationTask implements Runnable {
    public final int from;
    public final int limit;
    public final int span;
    public final String eventName;
    public final ScanAnimator target;

    public RangeAnimationTask(ScanAnimator target, int from, int span, int limit, String eventName) {
        this.target = target;
        this.from = from;
        this.span = span;
        this.limit = limit;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        ScanAnimator target = this.target;
        // The end value is clamped to limit: from 40, span 30 and limit 60 animate 40 to 60.
        target.animator = ValueAnimator.ofInt(new int[]{this.from,
                Math.min((int) (from + span), limit)});

        target.animator.addUpdateListener(new AnimationUpdater2(0, target));
        target.animator.addListener(new RocketAnimListener(target, this.eventName, 1));
        target.animator.setDuration(600);
        target.animator.setRepeatCount(0);
        target.animator.start();
        target.startTime = System.currentTimeMillis();
    }
}
