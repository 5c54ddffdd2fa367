package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides one page out and the next one in: direction 1 moves the pages to the left (the next page
 * comes from the right), 2 to the right. At the end the old page is hidden, both are reset and
 * the state is free for the next slide.
 */
public final class AnimatedRow extends ErrorCallback {
    public final PageState state;
    /** The outgoing page. */
    public final View firstView;
    /** The incoming page. */
    public final View secondView;
    public final int direction;

    public AnimatedRow(PageState state, View incoming, int direction, View outgoing) {
        this.state = state;
        this.secondView = incoming;
        this.direction = direction;
        this.firstView = outgoing;
    }

    @Override
    public void onPostExecute(Exception e) {
        int width = state.state > 0 ? state.state : Math.max(firstView.getWidth(), secondView.getWidth());
        int delta = direction == 1 ? -width : width;
        secondView.setVisibility(View.VISIBLE);
        secondView.setTranslationX(-delta);
        ((View) secondView.getParent()).bringToFront();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdater(delta, 1, this));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                firstView.setVisibility(View.GONE);
                firstView.setTranslationX(0f);
                secondView.setTranslationX(0f);
                firstView.setLayerType(View.LAYER_TYPE_NONE, null);
                secondView.setLayerType(View.LAYER_TYPE_NONE, null);
                state.animator = null;
            }
        });
        animator.start();
    }
}
