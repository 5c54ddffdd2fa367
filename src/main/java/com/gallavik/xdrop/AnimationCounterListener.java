/*
 * Animator listener that links the end of a view animation back to a ScanDeviceView. When the
 * animation ends, it resets the animated view's layer type and lowers the scan view's pendingCount
 * by one. Each finished animation therefore takes exactly one off the count, whatever its kind.
 */
package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.gallavik.xdrop.trans.found.view.ScanDeviceView;

public final class AnimationCounterListener extends AnimatorListenerAdapter {
    public final int actionKind;

    /**
     * Owner of the shared pendingCount field, which this listener decrements on every animation
     * end.
     */
    public final ScanDeviceView scanView;

    public final View animatedView;

    public AnimationCounterListener(ScanDeviceView scanDeviceView, View view, int kind) {
        this.actionKind = kind;
        this.scanView = scanDeviceView;
        this.animatedView = view;
    }

    // Releases the hardware layer and counts the finished animation; other kinds also hide the view.
    @Override
    public final void onAnimationEnd(Animator animator) {
        switch(this.actionKind) {
            case 0:
                // Layer type 0 is View.LAYER_TYPE_NONE, which drops any hardware layer the view
                // used while animating.
                this.animatedView.setLayerType(0, null);
                ScanDeviceView scanView = this.scanView;
                scanView.pendingCount = scanView.pendingCount - 1;
                break;
            default:
                View view = this.animatedView;
                view.setVisibility(View.INVISIBLE);
                view = this.animatedView;
                view.setLayerType(0, null);
                scanView = this.scanView;
                scanView.pendingCount = scanView.pendingCount - 1;
        }
    }
}
