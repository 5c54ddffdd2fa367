package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Where the app keeps what it receives: the "ShareMi" root on the chosen storage, its folders
 * (StorageDirectories, cached until the storage changes) and the apps folder for apks; plus small
 * item helpers the lists share (selection, keys, paths, apk and camera checks).
 */
public final class ApkStorage {

    /** The folder name of the app's root on a storage volume. */
    public static final String ROOT_NAME = "ShareMi";

    /** The folders under the current root; null until first asked and after a storage change. */
    public static StorageDirectories cache;

    /** The document tree granted for an SD card root, when received files go there. */
    public static DocumentFileImpl cachedDocument;

    private ApkStorage() {
    }

    // ---------- folders ----------

    /** The app's folders on the current storage, made on first use. */
    public static synchronized StorageDirectories getDirectories() {
        StorageDirectories dirs = cache;
        if (dirs == null) {
            dirs = new StorageDirectories(AppContext.context, getRootDir());
            cache = dirs;
        }
        return dirs;
    }

    public static StorageDirectories getInstance() {
        return getDirectories();
    }

    /**
     * The root folder for received files: the "storage_path_setting" folder when it is a plain
     * path, else "ShareMi" on the external storage.
     */
    public static DataFile getRootDir() {
        String setting = "";
        try {
            setting = PreferenceStore.getString("storage_path_setting");
        } catch (Exception ignored) {
            // no context yet
        }
        if (!TextUtils.isEmpty(setting) && !setting.startsWith("content:")) {
            return DataFile.fromPath(setting);
        }
        return DataFile.fromPath(new File(Environment.getExternalStorageDirectory(), ROOT_NAME).getAbsolutePath());
    }

    /** The folder that receives apks ("apps" under the root), made when missing. */
    public static DataFile getDirectory() {
        DataFile dir = DataFile.createChild(getRootDir(), "apps");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Keeps the granted SD card tree and drops the cached folders so they are rebuilt. */
    public static synchronized void setDocument(DocumentFileImpl document) {
        cachedDocument = document;
        cache = null;
    }

    // ---------- items ----------

    public static boolean isSelected(ContentItem2 item) {
        return SelectionManager.isSelected(item);
    }

    /** The item's key, or "type/id" when it has none. */
    public static String getKey(ContentItem2 item) {
        return !TextUtils.isEmpty(item.key) ? item.key : ContentItem2.makeKey(item.type, item.id);
    }

    /** The local file of an item: its local copy, else its file path, else its path. */
    public static String getPath(FileItem item) {
        if (!TextUtils.isEmpty(item.localPath)) {
            return item.localPath;
        }
        return !TextUtils.isEmpty(item.filePath) ? item.filePath : item.path;
    }

    public static boolean isApk(ContentItem2 item) {
        if (item == null) {
            return false;
        }
        if (item.type == ContentType.APP || item.type == ContentType.APK) {
            return true;
        }
        return item.path != null && item.path.toLowerCase(Locale.US).endsWith(".apk");
    }

    /** Whether path lies in a camera folder (DCIM). */
    public static boolean isCameraPath(String path) {
        return path != null && path.toLowerCase(Locale.US).contains("/dcim/");
    }

    /** Renames date containers to "today", "yesterday" or the date. */
    public static void formatDateLabels(Context context, ArrayList containers) {
        PrefUtils.formatDateLabels(context, containers);
    }

    public static void applyNumberTypeface(Context context, TextView view) {
        AppUtils.applyTypeface(context, view);
    }

    // ---------- device ----------

    /** Whether the device has Wi-Fi Direct. */
    public static boolean isP2pEnabled() {
        Context context = AppContext.context;
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    /**
     * Calls a (possibly hidden) method of target by reflection: types and args may be null for a
     * method without parameters. Exceptions of the lookup and the call reach the caller.
     */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) throws Exception {
        Class[] parameterTypes = types == null ? new Class[0] : types;
        Method method;
        try {
            method = target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            method = target.getClass().getDeclaredMethod(name, parameterTypes);
        }
        method.setAccessible(true);
        return method.invoke(target, args == null ? new Object[0] : args);
    }
}
