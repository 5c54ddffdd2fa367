package com.gallavik.xdrop;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

/**
 * What ShareApp.attachBaseContext needs of a multidex installer. Every runtime this app supports
 * (API 21+, ART) loads all of an APK's dex files itself, so installApk only records the APK it was
 * asked to install, once per source path; no secondary dex is extracted.
 */
public final class MultiDexHelper {
    /** Source paths of the APKs already installed in this process. */
    public static final HashSet<String> installedApks = new HashSet<>();
    /** True when the VM loads secondary dex files itself (ART, VM version 2.1 and later). */
    public static final boolean vmSupportsMultiDex = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private MultiDexHelper() {
    }

    /** Parses "major.minor..." and reports whether it is 2.1 or later; unparsable versions are not. */
    static boolean isVmMultidexCapable(String vmVersion) {
        if (vmVersion == null) {
            return false;
        }
        String[] parts = vmVersion.split("[^0-9]+");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Records the APK at sourceApk as installed; a second call for the same APK does nothing. */
    public static void installApk(Context context, File sourceApk, File dataDir) {
        synchronized (installedApks) {
            String key = sourceApk.getAbsolutePath();
            if (installedApks.contains(key)) {
                return;
            }
            installedApks.add(key);
            Log.i("MultiDex", "Installed " + key + " (data dir " + dataDir + "): its dex files load with the APK");
        }
    }
}
