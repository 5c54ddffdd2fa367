package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/** The app-list entry points of PackageScanner, under the name the app list code uses. */
public final class AppInfoUtils {
    public static final AppComparator comparator = PackageScanner.comparator;

    private AppInfoUtils() {
    }

    public static AppItem createAppInfo(Context context, PackageInfo packageInfo, AppType appType,
                                        PackageType packageType, String sourceDir) {
        return PackageScanner.createAppInfo(context, packageInfo, appType, packageType, sourceDir);
    }

    /** Adds an item for each APK file on storage (one per package, the newest). */
    public static void collectApkFiles(Context context, List out) {
        ArrayList<FileItem> found = new ArrayList<FileItem>();
        PackageScanner.scanApkFiles(context, found);
        out.addAll(found);
    }

    /** Sorts the APK files on storage into installed, upgradable and not installed. */
    public static void classifyApps(List installed, List upgradable, List uninstalled) {
        ArrayList<FileItem> a = new ArrayList<FileItem>();
        ArrayList<FileItem> b = new ArrayList<FileItem>();
        ArrayList<FileItem> c = new ArrayList<FileItem>();
        PackageScanner.classifyApps(a, b, c);
        installed.addAll(a);
        upgradable.addAll(b);
        uninstalled.addAll(c);
    }
}
