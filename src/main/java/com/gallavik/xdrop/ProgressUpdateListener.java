package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import java.util.Locale;

/**
 * Counts a sender result number up while its animator runs from 0 to 1: mode 0 the total size,
 * any other mode the speed, which is left alone when the holder shows the time used instead.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final TransResultSenderHolder holder;
    public final int mode;

    public ProgressUpdateListener(TransResultSenderHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        if (mode == 0) {
            holder.sizeText.setText(String.format(Locale.US, "%.1f", holder.sizeValue * fraction));
        } else if (!holder.showTimeUsed) {
            holder.speedText.setText(String.format(Locale.US, "%.1f", holder.speedValue * fraction));
        }
    }
}
