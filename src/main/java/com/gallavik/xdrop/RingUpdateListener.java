package com.gallavik.xdrop;

import android.animation.ValueAnimator;

/**
 * Applies a RingSpinner animator's value, by mode: 0 the turning angle, 1 the sweep while it
 * grows, 2 the sweep while it shrinks (the colour blends into the next one over the last 30%),
 * 3 the length scale while the arc fades out. Each step redraws the drawer.
 */
public final class RingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RingSpinner ring;
    public final int mode;

    public RingUpdateListener(RingSpinner ring, int mode) {
        this.ring = ring;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (mode) {
            case 0:
                ring.toAngle = value;
                break;
            case 1:
                ring.sweepAngle = value;
                break;
            case 2: {
                ring.sweepAngle = value;
                float fraction = animation.getAnimatedFraction();
                int[] colors = ring.colors;
                if (colors.length > 1 && fraction > 0.7f) {
                    int next = colors[(ring.colorIndex + 1) % colors.length];
                    int blended = (Integer) RingSpinner.ARGB_EVALUATOR.evaluate((fraction - 0.7f) / 0.3f, ring.color, next);
                    ring.drawer.paint.setColor(blended);
                }
                break;
            }
            default:
                ring.sweepScale = value;
                break;
        }
        ring.drawer.invalidateSelf();
    }
}
