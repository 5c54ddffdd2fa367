package com.gallavik.xdrop;

import android.os.Build;

/** Device facts for the hotspot: from Android 8 apps open a local-only hotspot and the system names it. */
public final class DeviceCompat {
    private DeviceCompat() {
    }

    public static boolean isRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
