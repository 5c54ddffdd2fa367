/*
 * Checks the runtime grants a Wi-Fi scan needs, by Android version: fine location from API 23, and
 * from API 33 also the nearby Wi-Fi devices permission. A null context counts as not granted.
 */
package com.gallavik.xdrop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether the runtime permissions a Wi-Fi scan needs are granted. */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isGranted(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return Build.VERSION.SDK_INT < 33
                || context.checkSelfPermission("android.permission.NEARBY_WIFI_DEVICES") == PackageManager.PERMISSION_GRANTED;
    }
}
