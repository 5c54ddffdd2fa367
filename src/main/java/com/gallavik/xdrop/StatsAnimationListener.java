/*
 * When the watched animation ends, starts the stored follow-up animator and then, only if the
 * stats view's mode is 2 at that moment, has the view update its summary from the from and to
 * values given at construction.
 */
package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;

import com.gallavik.xdrop.trans.session.view.TransStatsView;

public final class StatsAnimationListener extends AnimatorListenerAdapter {
    public final TransStatsView statsView;
    public final  ValueAnimator animator;
    public final  Context context;
    public final long baseValue, targetValue;

    public StatsAnimationListener(TransStatsView view, ObjectAnimator animator,
            Context context, long from, long to, long duration) {
        this.statsView = view;
        this.animator = animator;
        this.context = context;
        this.baseValue = from;
        this.targetValue = to;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animator.start();
        if (statsView.mode == 2) {
            statsView.updateSummary(context, baseValue, targetValue);
        }
    }
}
