package com.gallavik.xdrop;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API 33+ registration of a back callback, kept apart so older levels never load the classes. */
public final class BackDispatcherHelper {
    private BackDispatcherHelper() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
