/*
 * Fades the SwipeRefreshLayout's progress drawable alpha linearly from startAlpha to endAlpha as
 * the animation runs.
 */
package com.gallavik.xdrop;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshAlphaAnimation extends Animation {
    public final SwipeRefreshLayout layout;
    public final int startAlpha ;
    public final int endAlpha ;

    public RefreshAlphaAnimation(SwipeRefreshLayout layout, int startAlpha, int endAlpha) {
        this.layout = layout;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        ProgressDrawable progressDrawable = this.layout.mProgress;
        int start = this.startAlpha;
        // For example start 76, end 255 and time 0.5 give 179 × 0.5 + 76 = 165.5, which the cast
        // truncates to 165.
        progressDrawable.setAlpha((int) ((((float) (this.endAlpha - start)) * interpolatedTime) + ((float) start)));
    }
}
