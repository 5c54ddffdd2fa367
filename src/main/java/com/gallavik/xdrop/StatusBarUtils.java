/*
 * Sets an activity's status bar colour from a colour resource and switches its icons between dark
 * and light.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** Colours the status bar of an activity (a colour resource) with light or dark icons. */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes, boolean lightBar) {
        // Skips activities that are gone or closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The Theme overload of getColor and the light-icon flag both require API 23.
        window.setStatusBarColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; every other visibility flag is kept as read.
            flags = lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
