package com.gallavik.xdrop;

import android.os.Build;
import android.view.Window;

/** API 30+ edge-to-edge switch, kept apart so older levels never load the call. */
public final class DecorFitHelper {
    private DecorFitHelper() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
        }
    }
}
