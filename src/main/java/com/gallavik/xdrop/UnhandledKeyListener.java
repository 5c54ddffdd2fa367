/*
 * Unhandled-key listener whose callback executes throw null, so each call raises a
 * NullPointerException and never returns.
 */
package com.gallavik.xdrop;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        throw null;
    }
}
