package com.gallavik.xdrop;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes as StorageInfo: the primary (built-in) storage and any SD card,
 * with the labels StorageInitTask sets from the app's strings.
 */
public final class PathUtils {

    /** Label of the primary volume ("default storage"); set at start from the app's strings. */
    public static String defaultStorageLabel = "Phone";
    /** Label of a removable volume ("SD card"); set at start from the app's strings. */
    public static String sdcardStorageLabel = "SD card";

    private PathUtils() {
    }

    /** Every volume the system reports, mounted or not, primary first. */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<>();
        StorageManager sm = context == null ? null
                : (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null && Build.VERSION.SDK_INT >= 24) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                File dir = directoryOf(volume);
                if (dir == null) {
                    continue;
                }
                boolean primary = volume.isPrimary();
                String state = volume.getState();
                boolean writable = primary ? "mounted".equals(state) : dir.canWrite();
                StorageInfo info = new StorageInfo(dir.getAbsolutePath(),
                        primary ? defaultStorageLabel : sdcardStorageLabel,
                        volume.getUuid(), state, primary, volume.isRemovable(), writable);
                if (primary) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }
        }
        if (list.isEmpty()) {
            File root = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();
            list.add(new StorageInfo(root.getAbsolutePath(), defaultStorageLabel, null, state, true,
                    false, "mounted".equals(state)));
        }
        markSelected(context, list);
        return list;
    }

    /** The mounted volumes, primary first; the one chosen in the settings is marked selected. */
    public static List<StorageInfo> getStorages(Context context) {
        List<StorageInfo> mounted = new ArrayList<>();
        for (StorageInfo info : getStorageList(context)) {
            if (info.mounted) {
                mounted.add(info);
            }
        }
        markSelected(context, mounted);
        return mounted;
    }

    /** The primary (built-in) volume, or null when the system reports none. */
    public static StorageInfo getPrimaryStorage(Context context) {
        for (StorageInfo info : getStorageList(context)) {
            if (info.isPrimary) {
                return info;
            }
        }
        return null;
    }

    /** The first removable volume that is not primary, or null. */
    public static StorageInfo findSdCard(Context context) {
        for (StorageInfo info : getStorageList(context)) {
            if (!info.isPrimary && !info.isPhone) {
                return info;
            }
        }
        return null;
    }

    /**
     * The volume holding the storage chosen in the settings (SETTING_STORAGE), whatever its
     * state; null when none is chosen or it is no longer reported.
     */
    public static StorageInfo getStorageInfo(Context context) {
        if (context == null) {
            return null;
        }
        String chosen = new Preferences(context).getString("SETTING_STORAGE", "");
        if (TextUtils.isEmpty(chosen)) {
            return null;
        }
        for (StorageInfo info : getStorageList(context)) {
            if (chosen.equals(info.path) || chosen.startsWith(info.path + File.separator)) {
                return info;
            }
        }
        return null;
    }

    private static void markSelected(Context context, List<StorageInfo> list) {
        String chosen = context == null ? "" : new Preferences(context).getString("SETTING_STORAGE", "");
        boolean any = false;
        for (StorageInfo info : list) {
            info.selected = !TextUtils.isEmpty(chosen) && (chosen.equals(info.path)
                    || chosen.startsWith(info.path + File.separator));
            any |= info.selected;
        }
        if (!any) {
            for (StorageInfo info : list) {
                if (info.isPrimary) {
                    info.selected = true;
                    break;
                }
            }
        }
    }

    /** The root of a volume: getDirectory from API 30, the hidden getPath before. */
    private static File directoryOf(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= 30) {
            return volume.getDirectory();
        }
        try {
            Method getPath = StorageVolume.class.getMethod("getPath");
            Object path = getPath.invoke(volume);
            return path == null ? null : new File(path.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
