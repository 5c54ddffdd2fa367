/*
 * Each bar call first asks controller() for an insets controller and uses it when present; without
 * one, light-bar calls are no-ops and hiding and bar behavior go to FullscreenBase.
 */
package com.gallavik.xdrop;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * System-bar controller for API 30+ (flags 1: through the window's WindowInsetsController) and for
 * API 21/22 (flags 0: the bars have no light appearance there; hiding uses the system UI flags).
 */
public final class Api30InsetsHelper extends FullscreenBase {
    /**
     * Same bit values as the platform's WindowInsetsController light status and navigation bar
     * flags.
     */
    public static final int APPEARANCE_LIGHT_STATUS_BARS = 8;
    public static final int APPEARANCE_LIGHT_NAVIGATION_BARS = 16;

    public Api30InsetsHelper(Window window, ConfirmListener listener, int flags) {
        super(window, listener, flags);
    }

    private WindowInsetsController controller() {
        // getInsetsController exists only from API 30, and flags 0 marks the old-API use.
        if (flags != 1 || Build.VERSION.SDK_INT < 30) {
            return null;
        }
        return window.getInsetsController();
    }

    @Override
    public void setLightStatusBar(boolean light) {
        WindowInsetsController controller = controller();
        if (controller != null) {
            // The mask limits the change to one bit: light=false passes (0, 8), clearing only the
            // status-bar bit.
            controller.setSystemBarsAppearance(light ? APPEARANCE_LIGHT_STATUS_BARS : 0, APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    @Override
    public void setLightNavigationBar(boolean light) {
        WindowInsetsController controller = controller();
        if (controller != null) {
            controller.setSystemBarsAppearance(light ? APPEARANCE_LIGHT_NAVIGATION_BARS : 0, APPEARANCE_LIGHT_NAVIGATION_BARS);
        }
    }

    @Override
    public void hideSystemBars() {
        WindowInsetsController controller = controller();
        if (controller != null) {
            // Hides the status and navigation bars together.
            controller.hide(WindowInsets.Type.systemBars());
        } else {
            super.hideSystemBars();
        }
    }

    @Override
    public void setTransientBarsBehavior() {
        WindowInsetsController controller = controller();
        if (controller != null) {
            // Swiping shows hidden bars only for a while.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            super.setTransientBarsBehavior();
        }
    }
}
