package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/** Battery-optimisation ("power mode") exemption of the app, Android 6 and later. */
public final class PowerModeHelper {

    private PowerModeHelper() {
    }

    /** Whether the device has battery optimisation and a screen to exempt apps from it. */
    public static boolean isIgnorePowerModeSupported(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        if (context.getSystemService(Context.POWER_SERVICE) == null) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Whether the app is already exempt. */
    public static boolean isIgnoringPowerMode(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Opens the system list where the user exempts apps from battery optimisation. */
    public static void openSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
            // no such screen on this device
        }
    }
}
