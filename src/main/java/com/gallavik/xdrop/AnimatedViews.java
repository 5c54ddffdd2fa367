package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades a set of views in and out with one float animator (0 hidden, 1 shown). state: 0 hidden,
 * 1 fading in, 2 shown, 3 fading out. A DispatchRunnable of type 6 starts the fade-out.
 */
public final class AnimatedViews {
    public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    public final View[] views;
    public int state;

    public AnimatedViews(View... views) {
        this.views = views;
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (state == 1) {
                    state = 2;
                } else if (state == 3) {
                    state = 0;
                }
            }
        });
        animator.addUpdateListener(animation -> {
            float alpha = (Float) animation.getAnimatedValue();
            for (View v : this.views) {
                v.setAlpha(alpha);
            }
        });
    }

    /** Fades the views in over 500 ms unless they are already shown or showing. */
    public void show() {
        if (state == 3) {
            animator.cancel();
        } else if (state != 0) {
            return;
        }
        state = 1;
        animator.setFloatValues((Float) animator.getAnimatedValue(), 1.0f);
        animator.setDuration(500L);
        animator.start();
    }
}
