/*
 * Chains the phases of a RingSpinner's animation. When the watched animation ends after a start
 * with no cancel in between, a mode-0 listener clears reversed, moves the start angle on and
 * starts the shrink animator, while any other mode sets reversed, adds the sweep to the angle,
 * moves to the next color and starts the sweep animator. onAnimationStart and onAnimationCancel
 * set the two flags that advanceAnimation reads.
 */
package com.gallavik.xdrop;

import android.animation.Animator;

/**
* 动画的监听器
*/
public final class RingAnimatorListener implements Animator.AnimatorListener {

    public final int mode;

    public boolean started;

    public boolean cancelled;

    public final RingSpinner ring;

    public RingAnimatorListener(final RingSpinner ring, final int mode) {
        this.mode = mode;
        this.ring = ring;
        started = false;
        cancelled = false;
    }

    public final void advanceAnimation() {
        switch (mode) {
            case 0:
                // Android also calls onAnimationEnd after a cancel, so the cancelled flag stops
                // the chain there.
                if (started && !cancelled) {
                    ring.reversed = false;
                    // Account for how much we have to move to re-start
                    ring.fromAngle += (float) (360 - ring.maxSize);
                    // With maxSize 270 the start angle moves on by 90 degrees.
                    ring.shrinkAnimator.start();
                }
                break;

            default:
                if (started && !cancelled) {
                    ring.reversed = true;
                    // Calculate our new rotation
                    ring.fromAngle += (float) ring.sweepAngle;
                    // Update to the next color index
                    ring.colorIndex =
                            (ring.colorIndex + 1) %
                                    ring.colors.length;
                    // The index wraps: with four colors, index 3 goes to 0, and the paint takes
                    // the new color before the sweep restarts.
                    ring.color = ring.colors[ring.colorIndex];
                    ring.drawer.paint.setColor(ring.color);
                    ring.sweepAnimator.start();
                }
                break;
        }
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        advanceAnimation();
        // Cleared after advancing, so an end with no fresh start does nothing.
        started = false;
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        switch (mode) {
            case 0:
                markStarted(animator);
                ring.reversed = true;
                break;
            default:
                markStarted(animator);
                break;
        }
    }

    public final void markStarted(Animator animator) {
        cancelled = false;
        started = true;
    }
}
