package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.gallavik.xdrop.widget.CustomProgressBar;

/**
 * End of a CustomProgressBar step animation: the target becomes the bar's stored and drawn value,
 * also when the animation was cut short.
 */
public final class ProgressEndListener extends AnimatorListenerAdapter {
    public final CustomProgressBar bar;
    public final int target;

    public ProgressEndListener(CustomProgressBar bar, int target) {
        this.bar = bar;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.value = target;
        bar.currentValue = target;
        bar.invalidate();
    }
}
