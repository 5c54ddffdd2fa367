package com.gallavik.xdrop;

import android.view.View;

/**
 * Requests a window-insets dispatch for a view: at once when it is attached, otherwise as soon as
 * it gets attached.
 */
public final class ViewInsetsRequester implements View.OnAttachStateChangeListener {
    private ViewInsetsRequester() {
    }

    public static void request(View view) {
        if (view.isAttachedToWindow()) {
            ViewInsetsHelper.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new ViewInsetsRequester());
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        ViewInsetsHelper.requestApplyInsets(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
