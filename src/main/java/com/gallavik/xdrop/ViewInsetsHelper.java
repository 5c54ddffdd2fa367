package com.gallavik.xdrop;

import android.view.View;

/** Window-insets plumbing for views: listener registration and a fresh dispatch request. */
public final class ViewInsetsHelper {
    private ViewInsetsHelper() {
    }

    /** Routes the view's window insets to listener (through WindowInsetsHandler); null removes it. */
    public static void setInsetsListener(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null : new WindowInsetsHandler(view, listener));
    }

    /** Asks the framework to dispatch the window insets to view again. */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
