/*
 * Animates one of two number labels on a ReceiverFooterHolder. Each frame multiplies the
 * animator's current value by a target and writes the product with one decimal. Mode 0 drives the
 * primary label; any other mode drives the secondary label unless the footer's secondaryPaused
 * flag is set.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import java.util.Locale;

public final class CounterUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final ReceiverFooterHolder owner;

    public CounterUpdateListener(ReceiverFooterHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ReceiverFooterHolder footer = this.owner;
        switch (mode) {
            default:
                if (!footer.secondaryPaused) {
                    float n = (float) animation.getAnimatedValue();
                    float value = footer.secondaryTarget * n;
                    // Locale.US keeps a period as the decimal mark; for example, target 12.5 at
                    // value 0.4 shows "5.0".
                    String s = String.format(Locale.US, "%.1f", value);
                    footer.secondaryText.setText(s);
                }
                break;
            case 0:
                float animation2 = (float) animation.getAnimatedValue();
                float value2 = footer.primaryTarget * animation2;
                String s2 = String.format(Locale.US, "%.1f", value2);
                footer.primaryText.setText(s2);
                break;
        }
    }

}
