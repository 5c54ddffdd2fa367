package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * End of a one-shot animation, by kind: 1 a scan progress range (ScanAnimator; the finished
 * animator is let go), 3 a ball that flew from the receive result to the history entry, 4 a speed
 * line of the send result, 5 the rocket overlay of the send result. Kinds 3 to 5 take the
 * animated view out of its parent once it has arrived.
 */
public final class RocketAnimListener extends AnimatorListenerAdapter {
    public final Object target;
    public final Object view;
    public final int kind;

    public RocketAnimListener(Object target, Object view, int kind) {
        this.target = target;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            ScanAnimator scan = (ScanAnimator) target;
            if (scan.animator == animation) {
                scan.animator = null;
            }
            return;
        }
        final View v = (View) view;
        if (v == null) {
            return;
        }
        // Removed on the next frame: a parent must not lose a child while it dispatches this end.
        v.post(new Runnable() {
            @Override
            public void run() {
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        });
    }
}
