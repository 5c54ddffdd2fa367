package com.gallavik.xdrop;

import android.view.Window;

/**
 * System-bar controller for API 23 to 25: the light status bar through the system UI flag, no light
 * navigation bar (see FullscreenBase).
 */
public final class Api23InsetsHelper extends FullscreenBase {
    public Api23InsetsHelper(Window window, ConfirmListener listener, int flags) {
        super(window, listener, flags);
    }
}
