/*
 * Copies whether IME insets are among the currently controllable insets types into a
 * caller-supplied AtomicBoolean, shared with whoever reads it.
 */
package com.gallavik.xdrop;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InsetsVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean imeVisible;

    public InsetsVisibilityListener(AtomicBoolean imeVisible) {
        this.imeVisible = imeVisible;
    }

    @Override
    public void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        // The mask lists controllable types, so the flag is true only while the IME bit is
        // present.
        boolean z = (typeMask & WindowInsets.Type.ime()) != 0;
        imeVisible.set(z);
    }
}
