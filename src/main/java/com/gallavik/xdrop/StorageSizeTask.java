package com.gallavik.xdrop;

import android.text.format.Formatter;

import com.gallavik.xdrop.settings.SettingsActivity;

import java.io.File;

/**
 * Cache work of the settings screen. kind 0 measures the caches; kind 2 (after the clean-caches
 * confirmation) empties them and measures again. The cache row then shows the size. The caches
 * are the temporary, cache and log folders under the app's storage root and the app's own cache
 * folder.
 */
public final class StorageSizeTask extends BaseTask {
    public final SettingsActivity activity;
    public final int kind;
    public long size;

    public StorageSizeTask(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        StorageDirectories dirs = null;
        try {
            dirs = ApkStorage.getDirectories();
        } catch (Throwable ignored) {
            // no storage root (storage not mounted or not granted): only the app cache is counted
        }
        DataFile[] shared = dirs == null ? new DataFile[0] : new DataFile[]{dirs.tmpDir, dirs.cacheDir, dirs.logDir};
        File ownCache = activity.getCacheDir();
        if (kind == 2) {
            for (DataFile dir : shared) {
                clear(dir);
            }
            clear(ownCache);
        }
        long total = 0;
        for (DataFile dir : shared) {
            total += sizeOf(dir);
        }
        total += DateUtils.sizeOf(ownCache);
        size = total;
    }

    @Override
    public final void onError(Exception e) {
        if (activity.isFinishing()) {
            return;
        }
        SettingItem item = activity.cacheItem;
        if (item != null) {
            item.message = Formatter.formatFileSize(activity, size);
        }
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    /** Deletes what is inside dir, keeping dir itself. */
    static void clear(DataFile dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        DataFile[] children = dir.listFiles();
        if (children != null) {
            for (DataFile child : children) {
                FileUtils.deleteRecursively(child);
            }
        }
    }

    static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clear(child);
            }
            child.delete();
        }
    }

    static long sizeOf(DataFile file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        DataFile[] children = file.listFiles();
        if (children != null) {
            for (DataFile child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
