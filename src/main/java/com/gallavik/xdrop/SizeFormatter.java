package com.gallavik.xdrop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

/**
 * Formats byte counts, durations and speeds for display, and holds the small app helpers that
 * sit next to them: image request managers for a context, transfer analytics, the app's
 * signature, and sharing one item.
 */
public final class SizeFormatter {
    /** Columns read from the session table: all of them. */
    public static final String[] SESSION_COLUMNS = null;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    /* ---------- sizes ---------- */

    /** Number and unit of a byte count, e.g. 1536 gives ("1.50", "KB"). */
    public static Pair<String, String> formatSizeParts(long bytes) {
        if (bytes < 0) {
            bytes = 0;
        }
        int unit = 0;
        double value = bytes;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", value);
        return new Pair<String, String>(number, UNITS[unit]);
    }

    /** A byte count as one string, e.g. "1.50KB". */
    public static String formatSize(long bytes) {
        Pair<String, String> parts = formatSizeParts(bytes);
        return parts.first + parts.second;
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    /** A byte count, formatted like formatSize. */
    public static String format(long bytes) {
        return formatSize(bytes);
    }

    /* ---------- times ---------- */

    /** A play position in milliseconds as m:ss or h:mm:ss. */
    public static String format(int millis) {
        return formatTime(millis);
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour. */
    public static String formatTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A media duration in milliseconds, as formatTime. */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * The number part of a duration whose unit GroupFactory.formatDurationUnit gives: hours over
     * one hour, minutes from one minute, else seconds.
     */
    public static String formatDurationValue(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        if (millis > 3600000L) {
            return String.format(Locale.US, "%.1f", millis / 3600000.0);
        }
        if (millis >= 60000L) {
            return String.format(Locale.US, "%.1f", millis / 60000.0);
        }
        return String.valueOf(Math.max(1L, (millis + 999) / 1000));
    }

    /** The time-used figure shown in place of a speed; same as formatDurationValue. */
    public static String formatSpeed(long millis) {
        return formatDurationValue(millis);
    }

    /* ---------- equality ---------- */

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return equal(a, b);
    }

    /* ---------- image loading ---------- */

    public static PhotoComponent with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }

    public static PhotoComponent requestManagerOf(Context context) {
        return with(context);
    }

    public static PhotoComponent getRequestManager(Context context) {
        return with(context);
    }

    public static PhotoComponent getLoader(Context context) {
        return with(context);
    }

    public static PhotoComponent resolveContext(Context context) {
        return with(context);
    }

    /** The image request manager that the photo viewer's pages load through. */
    public static PhotoComponent createPhotoComponent(Activity activity) {
        return com.bumptech.glide.Glide.with(activity);
    }

    /** Directory of the image disk cache. */
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /* ---------- app identity ---------- */

    /** Name under the APK root where updates are kept: the app's own package folder. */
    public static String getUpdateDirName(Context context) {
        return context.getPackageName();
    }

    /** Upper-case hex MD5 of the app's first signing certificate; "" when unavailable. */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] hash = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static float density = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /** Reads the activity's display metrics (used in feedback mails). */
    public static void measure(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** The device model, prefixed by the manufacturer when the model doesn't already name it. */
    public static String getModelName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /* ---------- sharing ---------- */

    /** Offers one local item to other apps through the system chooser. */
    public static void shareItem(ContentItem2 item) {
        Application context = AppContext.get();
        if (context == null || item == null) {
            return;
        }
        String path = item instanceof FileItem ? ((FileItem) item).path : null;
        if (path == null) {
            return;
        }
        Uri uri = AppText.toShareUri(context, Uri.fromFile(new File(path)));
        String mime = ContentTypeResolver.getMimeType(path);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime == null ? "*/*" : mime);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, item.name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /* ---------- transfer analytics ---------- */

    /** "success", "failed" or "canceled" for a finished transfer item. */
    public static String resolveStatus(boolean send, Object peer) {
        if (peer instanceof TransferItem) {
            return FileSizeUtils.getStatus(send, peer);
        }
        return peer == null ? "failed" : "success";
    }

    public static void trackTransfer(Context context, TransferItem request, String status, String tag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", status);
        map.put("tag", tag);
        ErrorReporter.reportMap(context, "SH_Transfer", map);
    }

    public static void trackFailure(Context context, Object peer, boolean send, String from, String to) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("direction", send ? "send" : "receive");
        map.put("from", String.valueOf(from));
        map.put("to", String.valueOf(to));
        ErrorReporter.reportMap(context, "SH_TransferFailed", map);
    }

    public static void reportTransfer(Context context, Object connectType, String label, String path, long bytes) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("connect", String.valueOf(connectType));
        map.put("label", label);
        map.put("size", formatSize(bytes));
        ErrorReporter.reportMap(context, "SH_TransferDone", map);
    }

    public static void reportSpeed(Context context, long bytes, float speed, float receivedRatio,
                                   float startRatio, float lastRatio) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bytes", String.valueOf(bytes));
        map.put("speed", String.format(Locale.US, "%.3f", speed));
        map.put("received", String.format(Locale.US, "%.3f", receivedRatio));
        map.put("start", String.format(Locale.US, "%.3f", startRatio));
        map.put("last", String.format(Locale.US, "%.3f", lastRatio));
        ErrorReporter.reportMap(context, "SH_TransferSpeed", map);
    }

    public static void reportResult(Context context, Object status, String label) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("status", String.valueOf(status));
        map.put("label", label);
        ErrorReporter.reportMap(context, "SH_TransferResult", map);
    }
}
