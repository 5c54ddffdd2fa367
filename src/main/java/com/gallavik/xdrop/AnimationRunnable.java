package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

/**
 * Ends a fly-to-target animation once it has run (kind 1): the flying copy is taken out of its
 * container and the source view's animation mark (R.id.tag_item_animation) is cleared, so the item
 * can fly again. When restoreSource is set the source view is also made visible again. Views are
 * touched only in the main-thread step.
 */
public final class AnimationRunnable extends BaseTask {
    public final ViewGroup container;
    public final View flyingView;
    public final View sourceView;
    public final int kind;
    public final boolean restoreSource;

    public AnimationRunnable(ViewGroup container, View flyingView, View sourceView, int kind, boolean restoreSource) {
        this.container = container;
        this.flyingView = flyingView;
        this.sourceView = sourceView;
        this.kind = kind;
        this.restoreSource = restoreSource;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (kind != 1) {
            return;
        }
        flyingView.clearAnimation();
        container.removeView(flyingView);
        sourceView.setTag(R.id.tag_item_animation, null);
        if (restoreSource) {
            sourceView.setVisibility(View.VISIBLE);
        }
    }
}
