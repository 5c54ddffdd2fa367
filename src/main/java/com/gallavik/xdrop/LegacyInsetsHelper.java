package com.gallavik.xdrop;

import android.view.View;
import android.view.WindowInsets;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Below API 30 the platform does not report insets changes to animation callbacks; a view's
 * callback registered here is handed each new insets value as it is dispatched.
 */
public final class LegacyInsetsHelper {

    /** Callback of a view for insets changes before API 30. */
    public interface Callback {
        void onInsetsChanged(View view, WindowInsets insets);
    }

    private static final Map<View, Callback> CALLBACKS = new WeakHashMap<>();

    private LegacyInsetsHelper() {
    }

    public static synchronized void setCallback(View view, Callback callback) {
        if (callback == null) {
            CALLBACKS.remove(view);
        } else {
            CALLBACKS.put(view, callback);
        }
    }

    /** Hands insets to view's callback, if it has one. */
    public static void apply(WindowInsets insets, View view) {
        Callback callback;
        synchronized (LegacyInsetsHelper.class) {
            callback = CALLBACKS.get(view);
        }
        if (callback != null) {
            callback.onInsetsChanged(view, insets);
        }
    }
}
