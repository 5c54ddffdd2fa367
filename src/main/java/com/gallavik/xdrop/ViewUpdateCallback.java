/*
 * Runs a UI step when onError is called, ignoring the exception itself. kind picks the step and
 * position feeds it. Kind 0 moves the photo browser's thumbnail selection, kind 1 moves the
 * transfer fragment's tab indicator, and any other kind treats target as a footer holder.
 */
package com.gallavik.xdrop;

import android.animation.ObjectAnimator;
import android.view.View;

import com.gallavik.xdrop.trans.session.fragment.TransFragment;

public final class ViewUpdateCallback extends ErrorCallback {
    public final int kind;
    public final Object target;
    public final int position;

    public ViewUpdateCallback(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onError(Exception e) {
        Object obj = this.target;
        int pos = this.position;
        switch (this.kind) {
            case 0:
                ((PhotoBrowseUpdater) obj).activity.thumbView.setSelection(pos);
                break;
            case 1:
                ((TransFragment) obj).tabIndicator.setSelection(pos, -1);
                break;
            default:
                ReceiverFooterHolder holder = (ReceiverFooterHolder) obj;
                // Only position 0 animates: the icon fades from alpha 0 to 1 over 500 ms after an
                // 800 ms delay. Other positions leave the view untouched.
                if (pos == 0) {
                    View icon = holder.binding.icon;
                    float[] values = {0.0F, 1.0F};
                    ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "alpha", values);
                    anim.setDuration(500L);
                    anim.setStartDelay(800L);
                    anim.start();
                } else {
                    holder.getClass();
                }
                break;
        }
    }
}
