package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of the entrance of one type cell on the receive result (kind 0): the ball has reached its
 * place, so its screen position is kept for the flight to the history entry.
 */
public final class CellAnimatorListener extends AnimatorListenerAdapter {
    public final int index;
    public final int kind;
    public final ReceiverFooterHolder holder;

    public CellAnimatorListener(int index, int kind, ReceiverFooterHolder holder) {
        this.index = index;
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.updateLocation(index);
    }
}
