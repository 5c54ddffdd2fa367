package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Package manager queries that survive the system's failures (e.g. a too large binder answer). */
public final class PackageUtils {
    private PackageUtils() {
    }

    /** The installed packages, or an empty list when the system cannot answer; caller names the log tag. */
    public static List<PackageInfo> getInstalledPackages(Context context, String caller) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            return packages != null ? new ArrayList<>(packages) : new ArrayList<PackageInfo>();
        } catch (Exception e) {
            Log.w(caller, "getInstalledPackages failed", e);
            return new ArrayList<>();
        }
    }
}
