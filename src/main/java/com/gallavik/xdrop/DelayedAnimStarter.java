package com.gallavik.xdrop;

import android.animation.Animator;

/**
 * Starts a prepared animation on the main thread after the delay it was posted with: kind 0 a
 * ball's flight (after its shake), kind 1 the rocket's flight (after the fades began).
 */
public final class DelayedAnimStarter extends ErrorCallback {
    public final Animator animator;
    public final int kind;

    public DelayedAnimStarter(Animator animator, int kind) {
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public void onResult(Exception e) {
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }
}
