package com.gallavik.xdrop;

import android.view.View;
import android.view.Window;

/**
 * System-bar controller for a window (status and navigation bar appearance, hiding the bars),
 * picked by API level: Api30InsetsHelper (API 30+, or below 23), FullscreenWindow (26+),
 * Api23InsetsHelper (23+). This base works through the decor view's system UI flags.
 */
public abstract class FullscreenBase {
    public static final int FLAG_TRANSLUCENT_STATUS = 0x04000000;
    public static final int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;
    public static final int UI_HIDE_NAVIGATION = 2;
    public static final int UI_FULLSCREEN = 4;
    public static final int UI_IMMERSIVE = 2048;
    public static final int UI_IMMERSIVE_STICKY = 4096;
    public static final int UI_LIGHT_STATUS_BAR = 8192;

    public final Window window;
    /** The decor view's holder, kept for the keyboard and insets callbacks of the callers. */
    public final ConfirmListener listener;
    public final int flags;

    public FullscreenBase(Window window, ConfirmListener listener, int flags) {
        this.window = window;
        this.listener = listener;
        this.flags = flags;
    }

    public void setSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
    }

    public void unsetSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
    }

    /** Dark status bar icons (for a light status bar background) when light is true. */
    public void setLightStatusBar(boolean light) {
        if (light) {
            // The light flag only takes effect when the window draws its own bar backgrounds.
            window.clearFlags(FLAG_TRANSLUCENT_STATUS);
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            setSystemUiFlag(UI_LIGHT_STATUS_BAR);
        } else {
            unsetSystemUiFlag(UI_LIGHT_STATUS_BAR);
        }
    }

    /** Below API 26 the navigation bar has no light appearance. */
    public void setLightNavigationBar(boolean light) {
    }

    public void setLightBars(boolean light) {
        setLightStatusBar(light);
    }

    /** The activities paint the navigation bar white, so its icons are made dark. */
    public void applyDefaults() {
        setLightNavigationBar(true);
    }

    public void hideSystemBars() {
        setSystemUiFlag(UI_FULLSCREEN | UI_HIDE_NAVIGATION);
    }

    /** Hidden bars come back for a while on a swipe from the edge. */
    public void setTransientBarsBehavior() {
        unsetSystemUiFlag(UI_IMMERSIVE);
        setSystemUiFlag(UI_IMMERSIVE_STICKY);
    }
}
