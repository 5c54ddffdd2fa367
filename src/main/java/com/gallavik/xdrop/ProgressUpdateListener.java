package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.widget.CustomProgressBar;

import java.util.Locale;

/**
 * Follows a running animator for one of two owners.
 * <ul>
 * <li>A sender result holder: the animator runs from 0 to 1 and counts a number up; mode 0 the
 * total size, any other mode the speed, which is left alone when the holder shows the time used
 * instead.</li>
 * <li>A progress bar: the animator runs from the old value to the new one (mode holds the target)
 * and each step is drawn as the bar's current value.</li>
 * </ul>
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final Object owner;
    public final int mode;

    public ProgressUpdateListener(TransResultSenderHolder holder, int mode) {
        this.owner = holder;
        this.mode = mode;
    }

    public ProgressUpdateListener(CustomProgressBar bar, int target) {
        this.owner = bar;
        this.mode = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (owner instanceof CustomProgressBar) {
            CustomProgressBar bar = (CustomProgressBar) owner;
            bar.currentValue = ((Number) animation.getAnimatedValue()).intValue();
            bar.invalidate();
            return;
        }
        TransResultSenderHolder holder = (TransResultSenderHolder) owner;
        float fraction = (float) animation.getAnimatedValue();
        if (mode == 0) {
            holder.sizeText.setText(String.format(Locale.US, "%.1f", holder.sizeValue * fraction));
        } else if (!holder.showTimeUsed) {
            holder.speedText.setText(String.format(Locale.US, "%.1f", holder.speedValue * fraction));
        }
    }
}
