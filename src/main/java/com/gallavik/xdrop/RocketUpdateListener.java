package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.trans.found.view.ConnectRocketView;

/** The rocket's 0..100 progress animator: each value is stored and drawn; it stops with the view. */
public final class RocketUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConnectRocketView view;
    public final ValueAnimator animator;

    public RocketUpdateListener(ConnectRocketView view, ValueAnimator animator) {
        this.view = view;
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!view.animating) {
            animator.cancel();
            return;
        }
        view.progress = (Integer) animation.getAnimatedValue();
        view.postInvalidate();
    }
}
