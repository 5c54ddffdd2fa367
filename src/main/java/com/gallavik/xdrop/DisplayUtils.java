package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.Closeable;
import java.util.Locale;

/** Screen size and orientation, device type, and small text/stream helpers. */
public final class DisplayUtils {
    /** Per-density cache of pixel sizes, filled by callers that look sizes up repeatedly. */
    public static final SparseArray cache = new SparseArray();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DisplayUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Width in pixels of the app's display. */
    public static int getScreenWidth() {
        return metrics(AppContext.context).widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static boolean isPortrait() {
        return AppContext.context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DeviceType getDeviceType(Context context) {
        return AndroidUtils.getDeviceType(context);
    }

    /** True while the installed version is the first one installed (never updated). */
    public static boolean isFirstVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** A non-empty run of decimal digits, optionally signed, that fits in a long. */
    public static boolean isInteger(String text) {
        if (isBlank(text)) {
            return false;
        }
        try {
            Long.parseLong(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isContentUri(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith("content://");
    }

    /** Lower-case hex, two digits per byte; "" for null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static void closeStreamQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
