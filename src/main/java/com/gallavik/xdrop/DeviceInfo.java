package com.gallavik.xdrop;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Random;

/** This device as a peer sees it: name, avatar, user id, app version; and when the next ad may show. */
public final class DeviceInfo {
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_NEXT_AD_TIME = "KEY_NEXT_AD_TIME";

    /** The generated default name, set on first launch. */
    public static volatile String deviceName;

    private DeviceInfo() {
    }

    private static Preferences prefs() {
        return new Preferences(AppContext.context);
    }

    /** The device model followed by a random number 100-999, e.g. "Pixel 7_482". */
    public static String generateName() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "Android";
        }
        return model.trim() + "_" + (100 + new Random().nextInt(900));
    }

    public static String getNickname() {
        return UserSettings.getUserName();
    }

    public static String getName() {
        return getNickname();
    }

    public static String getDisplayName() {
        return getNickname();
    }

    public static int getAvatarIndex() {
        return UserSettings.getUserIcon();
    }

    /** A random positive id made once and kept in preferences. */
    public static synchronized int getUserId() {
        Preferences prefs = prefs();
        int id = prefs.getInt(KEY_USER_ID, 0);
        if (id <= 0) {
            id = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            prefs.putInt(id, KEY_USER_ID);
        }
        return id;
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = AppContext.context.getPackageManager()
                    .getPackageInfo(AppContext.context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch ms before which no interstitial shows: the later of the ad-free deadline (earned by a
     * rewarded ad) and the stored next-ad time.
     */
    public static long getNextAdTime() {
        return Math.max(UserSettings.getAdFreeTime(), prefs().getLong(KEY_NEXT_AD_TIME, 0L));
    }
}
