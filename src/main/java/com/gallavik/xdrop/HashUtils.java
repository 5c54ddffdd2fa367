package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Base of the certificate chain cleaners, plus device and content helpers: Wi-Fi/hotspot state,
 * whether ads may show, file tree listing and "set as wallpaper".
 */
public abstract class HashUtils {
    public static final String KEY_ADS_ENABLED = "KEY_ADS_ENABLED";

    /**
     * Orders chain from the server's certificate up to a trusted root; throws when no trusted
     * certificate signs it.
     */
    public abstract List buildCertificateChain(String hostname, List chain) throws SSLPeerUnverifiedException;

    /** Ads show unless turned off in preferences ("KEY_ADS_ENABLED", on by default). */
    public static boolean isAdsEnabled() {
        return new Preferences(AppContext.context).getBoolean(KEY_ADS_ENABLED, true);
    }

    /** (Wi-Fi enabled, connected to a Wi-Fi network). */
    public static Pair<Boolean, Boolean> checkWifi(Context context) {
        boolean enabled = false;
        boolean connected = false;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            enabled = wifi != null && wifi.isWifiEnabled();
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = info != null && info.isConnected();
        } catch (RuntimeException ignored) {
        }
        return new Pair<>(enabled, connected);
    }

    /** (this device's hotspot is on, connected to a Wi-Fi network). */
    public static Pair<Boolean, Boolean> getHotspotState(Context context) {
        boolean apOn = false;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Object state = ReflectUtils.callMethod(wifi, "isWifiApEnabled", null, null);
            apOn = state instanceof Boolean && (Boolean) state;
        } catch (RuntimeException ignored) {
        }
        return new Pair<>(apOn, checkWifi(context).second);
    }

    /**
     * Adds every file under root (depth first) to out. With skipHidden, hidden files and folders
     * are left out.
     */
    public static void collectFiles(StorageFile root, List<StorageFile> out, boolean skipHidden) {
        if (root == null || !root.exists()) {
            return;
        }
        if (!root.isDirectory()) {
            if (!(skipHidden && root.isHidden())) {
                out.add(root);
            }
            return;
        }
        StorageFile[] children = root.listFiles();
        if (children == null) {
            return;
        }
        for (StorageFile child : children) {
            if (child == null || (skipHidden && child.isHidden())) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(child, out, skipHidden);
            } else {
                out.add(child);
            }
        }
    }

    /** Sets the picture as the home screen wallpaper through the WallpaperManager. */
    public static void setAsWallpaper(Activity activity, StorageFile picture) {
        if (activity == null || picture == null) {
            return;
        }
        File file = picture.getFile();
        try (java.io.InputStream in = file != null ? new java.io.FileInputStream(file)
                : activity.getContentResolver().openInputStream(picture.getUri())) {
            android.app.WallpaperManager.getInstance(activity).setStream(in);
            ToastUtil.show(R.string.photo_set_wallpaper_success, 0);
        } catch (java.io.IOException | RuntimeException e) {
            ToastUtil.show(R.string.photo_set_wallpaper_fail, 0);
        }
    }

    // ---- received files: the item a file on the disk is, for the history's file lists ----

    /** A file item of type from its stored details, or null when they don't make one. */
    private static FileItem buildFileItem(ContentType type, String id, String name, String path, long size, long modified) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name != null ? name : new File(path).getName());
            json.put("filepath", path);
            json.put("filesize", size);
            json.put("datemodified", modified);
            return new FileItem(type, json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The media library's entry for the file at path (picture, song or video), or null. */
    private static FileItem resolveMedia(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"_id", "_display_name", "_size", "date_modified", "media_type"},
                    "_data = ?", new String[]{path}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ContentType type;
            switch (cursor.getInt(4)) {
                case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                    type = ContentType.PHOTO;
                    break;
                case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                    type = ContentType.MUSIC;
                    break;
                case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                    type = ContentType.VIDEO;
                    break;
                default:
                    return null;
            }
            FileItem item = buildFileItem(type, cursor.getString(0), cursor.getString(1), path,
                    cursor.getLong(2), cursor.getLong(3) * 1000L);
            if (item != null) {
                item.mediaId = cursor.getString(0);
            }
            return item;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The media library's picture (or other media) item for the file at path, or null. */
    public static FileItem resolvePhoto(Context context, String path) {
        return resolveMedia(context, path);
    }

    /** The media library's item for the file at path (a video or other media), or null. */
    public static FileItem resolveDocument(Context context, String path) {
        return resolveMedia(context, path);
    }

    /** The app in the APK file at path, read from the package archive, or null. */
    public static AppItem resolveApp(Context context, String path) {
        if (context == null || path == null || !new File(path).isFile()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null) {
            return null;
        }
        String label = null;
        if (info.applicationInfo != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            CharSequence text = info.applicationInfo.loadLabel(pm);
            label = text != null ? text.toString() : null;
        }
        File file = new File(path);
        try {
            JSONObject json = new JSONObject();
            json.put("id", info.packageName);
            json.put("name", label != null ? label : info.packageName);
            json.put("filepath", path);
            json.put("filesize", file.length());
            json.put("datemodified", file.lastModified());
            json.put("packagename", info.packageName);
            json.put("versioncode", info.versionCode);
            json.put("versionname", info.versionName != null ? info.versionName : "");
            return new AppItem(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The stored app item with its APK's current details, when the APK is still readable. */
    public static AppItem refreshApp(AppItem item) {
        if (item == null) {
            return null;
        }
        AppItem fresh = resolveApp(AppContext.context, item.getPath());
        return fresh != null ? fresh : item;
    }
}

