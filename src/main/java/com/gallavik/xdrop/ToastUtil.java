package com.gallavik.xdrop;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.widget.dialog.StarDialogFragment;

import java.io.File;

/**
 * Toasts from any thread, the rate dialog, picture-file URIs, and the hotspot/connect state that
 * the statistics reports read.
 */
public abstract class ToastUtil {
    /** The first default avatar drawable loaded, reused when a later load runs out of memory. */
    public static Drawable fallbackDrawable;
    /** A 1x1 bitmap reused when a thumbnail can't be allocated. */
    public static Bitmap fallbackBitmap;

    /** A hotspot start was requested and not yet stopped. */
    public static volatile boolean enabled;
    /** A stop of a finished session is still to be reported. */
    public static volatile boolean pending;
    /** The hotspot share page is showing. */
    public static volatile boolean active;
    /** The connection was started automatically and confirmed without user input. */
    public static volatile boolean autoConnect;
    public static volatile boolean autoConfirmed;
    /** An access point is up; ssid is its name. */
    public static volatile boolean apActive;
    public static volatile String ssid = "";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // ---- toasts ----

    private static void toast(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, text,
                        duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** The text of a string resource; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
    public static void show(int resId, int duration) {
        toast(AppContext.context.getString(resId), duration);
    }

    /** The text, short; a non-zero iconRes is drawn in front of it. */
    public static void show(int iconRes, String text) {
        showToast(iconRes, text);
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToastResId(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToastText(int duration, String text) {
        toast(text, duration);
    }

    /** A short toast of text with the logo iconRes in front (none when 0). */
    public static void showToast(int iconRes, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        CharSequence shown = text;
        if (iconRes != 0) {
            try {
                Drawable icon = AppContext.context.getResources().getDrawable(iconRes);
                int size = (int) (20 * AppContext.context.getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                SpannableString s = new SpannableString("  " + text);
                s.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shown = s;
            } catch (RuntimeException ignored) {
                // a missing icon leaves the plain text
            }
        }
        toast(shown, Toast.LENGTH_SHORT);
    }

    // ---- rate dialog ----

    /**
     * Shows the star rating dialog (from names the entry point for the store link) and records
     * the time and count of the prompt ("KEY_SHOW_RATE_TIME", "KEY_SHOW_RATE_COUNT").
     */
    public static void showRateDialog(FragmentActivity activity, String from, int stars) {
        if (showTip(activity, from, stars)) {
            Preferences prefs = new Preferences(AppContext.context);
            prefs.putInt(prefs.getInt("KEY_SHOW_RATE_COUNT", 0) + 1, "KEY_SHOW_RATE_COUNT");
            prefs.putString("KEY_SHOW_RATE_TIME", Long.toString(System.currentTimeMillis()));
        }
    }

    /** Shows the star rating dialog without counting it; false when the activity is gone. */
    public static boolean showTip(FragmentActivity activity, String from, int stars) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            StarDialogFragment dialog = new StarDialogFragment();
            // next = the activity, target = where the prompt came from
            dialog.callback = new TaskCallback(activity, from, stars, true);
            dialog.show(activity.getSupportFragmentManager(), "rate_dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    // ---- files ----

    /** A content URI of the app's FileProvider for file (a file URI before Android N). */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file path behind a picked image: a file URI's path or a content row's _data; or null. */
    public static String getPath(Context activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---- statistics ----

    /** The count as a bucket label: exact up to 5, then "6-10", "11-20", "21-50", "51-100", ">100". */
    public static String formatCount(int count) {
        if (count <= 5) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count <= 10) {
            return "6-10";
        }
        if (count <= 20) {
            return "11-20";
        }
        if (count <= 50) {
            return "21-50";
        }
        if (count <= 100) {
            return "51-100";
        }
        return ">100";
    }

    /** The kind of access point this device opens: a local-only hotspot from Android O on. */
    public static String apType() {
        return Build.VERSION.SDK_INT >= 26 ? "lohs" : "wifi_ap";
    }

    public static String getApType() {
        return apType();
    }
}
