package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * Small app-level helpers for screens: the permission check before a transfer starts, whether
 * language packs can be downloaded, a short message, an item's local path and the shareable
 * (FileProvider) form of a file URI.
 */
public final class AppText {

    private AppText() {
    }

    /** Whether something is still missing before the hotspot route can start (see FileUtils.hasPermission). */
    public static boolean needsPermission(Context context, boolean withBluetooth) {
        return !FileUtils.hasPermission(context, withBluetooth);
    }

    /**
     * Language packs come as on-demand splits of the store install: supported from Android 5 when
     * the app was installed by Google Play.
     */
    public static boolean isLanguageDownloadSupported(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 21) {
            return false;
        }
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /** Shows message as a long toast. */
    public static void showMessage(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /** The local file of an item (its local copy or file path for a file item), or its path. */
    public static String getPath(ContentItem item) {
        if (item instanceof FileItem) {
            return ApkStorage.getPath((FileItem) item);
        }
        return item instanceof ContentItem2 ? ((ContentItem2) item).path : null;
    }

    /**
     * A file:// URI turned into a content URI of the app's FileProvider, which other apps may be
     * granted; other URIs are given back as they are.
     */
    public static Uri toShareUri(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        try {
            return FileUtils.toContentUri(context, new File(uri.getPath()));
        } catch (IllegalArgumentException e) {
            // a path outside the provider's roots stays a file URI
            return uri;
        }
    }
}
