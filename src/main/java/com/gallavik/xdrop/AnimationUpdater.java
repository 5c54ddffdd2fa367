/*
 * Drives two kinds of ValueAnimator updates from one listener. Mode 0 moves a StatsProgressBar's
 * progress toward its target and repaints it. Any other mode slides the two views of an
 * AnimatedRow horizontally, scaling the animated float by delta.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.widget.StatsProgressBar;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int delta;
    public final Object target;
    public final int mode;

    public AnimationUpdater(int delta, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.delta = delta;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (mode == 0) {
            int curProgress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            if (Math.abs(curProgress - ((StatsProgressBar) target).progress) < 5) {
                return; // 进度条动画，变化大于等于 5 才刷新
            }

            // Skips the frame if delta already equals targetProgress, or if the step points the
            // wrong way for delta: it moves down while delta is above targetProgress, or up while
            // delta is below it.
            if (delta == ((StatsProgressBar) target).targetProgress || (curProgress - ((StatsProgressBar) target).progress < 0 && delta > ((StatsProgressBar) target).targetProgress || curProgress - ((StatsProgressBar) target).progress > 0 && delta < ((StatsProgressBar) target).targetProgress)) {
                return;
            }

            ((StatsProgressBar) target).progress = curProgress;
            ((StatsProgressBar) target).invalidate();
            return;
        }

        // For a row, delta is a pixel scale. With animated value 0.5, state.offset 0.2 and delta
        // 100, the first view moves to 50 and the second to 30.
        AnimatedRow animatedAdapter = (AnimatedRow) target;
        animatedAdapter.firstView.setTranslationX((Float) valueAnimator.getAnimatedValue() * delta);
        animatedAdapter.secondView.setTranslationX(((Float) valueAnimator.getAnimatedValue() - animatedAdapter.state.offset) * delta);
    }
}
