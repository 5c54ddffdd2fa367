/*
 * Builds app entries for installed packages and for APK files listed by the media store.
 * queryApkPaths returns the paths of non-empty .apk files. scanApkFiles caps that list and keeps
 * one entry per key through collectUniqueApps. classifyApps splits stored APKs into three sorted
 * lists by the status AppUtils2.compareVersion reports. createAppInfo does the per-package work,
 * filling a keyed record from which each AppItem is built.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class PackageScanner {
    /**
     * Shared by all three lists that classifyApps sorts.
     */
    public static final AppComparator comparator = new AppComparator();

    public static AppItem createAppInfo(Context context, PackageInfo packageInfo, AppType appType, PackageType packageType, String sourceDir) {
        // Values are put as (value, key).
        ErrorReporter errorReporter = new ErrorReporter(5);
        errorReporter.put(packageInfo.applicationInfo.packageName, "id");
        errorReporter.put(String.valueOf(packageInfo.versionCode), "ver");
        if (appType == AppType.SDCARD) {
            String label = ApkUriProvider.getLabel(context, sourceDir, packageInfo);
            errorReporter.put(label == null ? packageInfo.packageName : label, "name");
            errorReporter.put(sourceDir, "file_path");
            // packageType is ignored for SDCARD; these entries are always marked as uninstalled
            // APKs, named by the archive label or else the package name.
            errorReporter.put(PackageType.UNINSTALLED_APK, "category_type");
        } else {
            String label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            if (TextUtils.isEmpty(label)) {
                // Fall back to the label of the launcher activity
                try {
                    Intent intent = new Intent("android.intent.action.MAIN", null);
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.setPackage(packageInfo.applicationInfo.packageName);
                    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
                    // If no launcher activity resolves, or any exception occurs, the name is left
                    // empty rather than null.
                    label = resolveInfo != null ? resolveInfo.loadLabel(context.getPackageManager()).toString() : "";
                }
                catch (Exception exception) {
                    label = "";
                }
            }
            errorReporter.put(label, "name");
            errorReporter.put(packageInfo.applicationInfo.sourceDir, "file_path");
            if (packageType != null) {
                errorReporter.put(packageType, "category_type");
            } else {
                // Without a given type, bit 1 of flags (FLAG_SYSTEM) chooses between system and
                // installed app.
                errorReporter.put((packageInfo.applicationInfo.flags & 1) != 0 ? PackageType.SYSTEM_APP : PackageType.INSTALLED_APP, "category_type");
            }
        }
        errorReporter.put(Boolean.TRUE, "has_thumbnail");
        errorReporter.put(Boolean.TRUE, "is_exist");
        errorReporter.put(packageInfo.applicationInfo.packageName, "package_name");
        errorReporter.put(packageInfo.versionCode, "version_code");
        errorReporter.put(packageInfo.versionName, "version_name");
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // Fills a missing sourceDir with the given path before the min-SDK lookup; this changes
        // the caller's PackageInfo.
        if (applicationInfo.sourceDir == null) {
            applicationInfo.sourceDir = sourceDir;
        }
        errorReporter.put(AndroidUtils.getMinSdkVersion(applicationInfo), "min_sdk_version");
        errorReporter.put(packageInfo.applicationInfo.targetSdkVersion, "target_sdk_version");
        errorReporter.put((packageInfo.applicationInfo.flags & 1) != 0, "is_system_app");
        errorReporter.put(packageInfo.applicationInfo.enabled, "is_enabled");
        errorReporter.put(appType, "category_location");
        // Size and modification time are read from the stored file_path; a missing file records 0
        // for both.
        StorageFile storageFile = StorageFile.fromPathOrUri(errorReporter.getString("file_path", ""));
        long size = 0L;
        long modified = 0L;
        if (storageFile.exists()) {
            size = storageFile.length2();
            modified = storageFile.lastModified();
        }
        errorReporter.put(size, "file_size");
        errorReporter.put(modified, "date_modified");
        return new AppItem(errorReporter);
    }

    public static ArrayList<String> queryApkPaths(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Without mounted external storage, an empty list is returned without querying.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return arrayList;
        }
        Cursor cursor = null;
        try {
            // Selects media-store files whose path ends in .apk and whose size is above zero; only
            // column 1, the path, is kept.
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/file"), new String[]{"_id", "_data", "_size"}, "_data LIKE '%.apk' AND _size>0", null, null);
            if (cursor == null) return arrayList;
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(1));
            }
            return arrayList;
        }
        catch (Exception exception) {
            // A failure mid-query discards partial results, so callers get either every path or
            // none.
            arrayList.clear();
            return arrayList;
        }
        finally {
            AndroidUtils.closeCursorQuietly(cursor);
        }
    }

    public static void scanApkFiles(Context context, ArrayList<FileItem> arrayList) {
        List<String> list = PackageScanner.queryApkPaths(context);
        // More than 150 paths are cut to the first 149 because subList's end is exclusive; exactly
        // 150 paths are all kept.
        if (list.size() > 150) {
            PackageScanner.collectUniqueApps(context, list.subList(0, 149), arrayList);
            return;
        }
        PackageScanner.collectUniqueApps(context, list, arrayList);
    }

    public static void classifyApps(ArrayList<FileItem> arrayList, ArrayList<FileItem> arrayList2, ArrayList<FileItem> arrayList3) {
        for (String path : PackageScanner.queryApkPaths(AppContext.app)) {
            // Skips empty paths and those under /data/app/ or /system/, leaving only APKs stored
            // elsewhere. Missing files and archives that yield no PackageInfo are skipped below.
            if (TextUtils.isEmpty(path)) continue;
            if (path.startsWith("/data/app/")) continue;
            if (path.startsWith("/system/")) continue;
            StorageFile storageFile = StorageFile.fromPathOrUri(path);
            if (!storageFile.exists()) continue;
            PackageInfo packageInfo = ApkUriProvider.getPackageInfo(AppContext.app, path);
            if (packageInfo == null) continue;
            AppItem appItem = PackageScanner.createAppInfo(AppContext.app, packageInfo, AppType.SDCARD, null, path);
            // fileSize is set straight from this file's length after the item is built.
            appItem.fileSize = storageFile.length2();
            // Status 1 goes to the first list, 2 to the second and 0 to the third. Any other
            // status is recorded on the item, but the item is then dropped.
            int n2 = AppUtils2.compareVersion(AppContext.app, appItem.versionCode, appItem.packageName);
            appItem.put(n2, "analyze_app_status");
            if (n2 != 0) {
                if (n2 == 1) {
                    arrayList.add(appItem);
                    continue;
                }
                if (n2 != 2) continue;
                arrayList2.add(appItem);
                continue;
            }
            arrayList3.add(appItem);
        }
        // Each list is sorted only when non-empty.
        if (arrayList.size() > 0) {
            Collections.sort(arrayList, comparator);
        }
        if (arrayList2.size() > 0) {
            Collections.sort(arrayList2, comparator);
        }
        if (arrayList3.size() <= 0) return;
        Collections.sort(arrayList3, comparator);
    }

    public static void collectUniqueApps(Context context, List<String> list, ArrayList<FileItem> arrayList) {
        // Keeps one entry per key, preferring the one that compares higher
        HashMap<Object, FileItem> map = new HashMap<Object, FileItem>();
        for (String path : list) {
            PackageInfo packageInfo = ApkUriProvider.getPackageInfo(context, path);
            if (packageInfo == null) continue;
            AppItem appItem = PackageScanner.createAppInfo(context, packageInfo, AppType.SDCARD, null, path);
            // A later item with the same key replaces the stored one only when compare returns
            // above zero, so on a tie the first one seen is kept.
            FileItem existing = map.get(appItem.key);
            if (existing == null) {
                map.put(appItem.key, appItem);
                continue;
            }
            if (appItem.compare(existing) <= 0) continue;
            map.remove(existing.key);
            map.put(appItem.key, appItem);
        }
        // Items are appended to the caller's list in HashMap iteration order, which is
        // unspecified.
        arrayList.addAll(map.values());
    }
}
