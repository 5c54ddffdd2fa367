/*
 * Hides the soft keyboard through the view's WindowInsetsController when one exists. Otherwise it
 * falls back to ActionHandler's own hideKeyboard.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeHider extends ActionHandler {
    public View view;

    @Override
    public final void hideKeyboard() {
        WindowInsetsController windowInsetsController;
        View view = this.view;
        // A missing view gives a null controller, which leads to the superclass path below.
        if (view != null) {
            windowInsetsController = view.getWindowInsetsController();
        } else {
            windowInsetsController = null;
        }
        if (windowInsetsController != null) {
            // The listener receives the flag. If the flag is still false right after registration,
            // the keyboard is also hidden through InputMethodManager with no extra flags.
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            InsetsVisibilityListener defaultKeyboardListener = new InsetsVisibilityListener(atomicBoolean);
            windowInsetsController.addOnControllableInsetsChangedListener(defaultKeyboardListener);
            if (!atomicBoolean.get() && view != null) {
                int hideSoftInputFlags = 0;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), hideSoftInputFlags);
            }
            // The listener is needed only for that one check, so it is removed before the IME
            // insets are hidden.
            windowInsetsController.removeOnControllableInsetsChangedListener(defaultKeyboardListener);
            windowInsetsController.hide(WindowInsets.Type.ime());
        } else {
            super.hideKeyboard();
        }
    }

    public ImeHider(int i, Object obj) {
        super(i, obj);
    }
}
