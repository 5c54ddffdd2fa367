package com.gallavik.xdrop;

import android.text.TextUtils;

/** The user's nickname and avatar and the ad-free deadline, kept in the "Settings" preferences. */
public final class UserSettings {
    public static final String KEY_USER_NAME = "USER_NAME";
    public static final String KEY_USER_ICON = "USER_ICON";
    public static final String KEY_AD_FREE_TIME = "KEY_AD_FREE_TIME";

    /** The nickname in memory; set when the profile is saved, read back from preferences if null. */
    public static volatile String userName;

    private UserSettings() {
    }

    private static Preferences prefs() {
        return new Preferences(AppContext.context);
    }

    public static String getUserName() {
        String name = userName;
        if (TextUtils.isEmpty(name)) {
            name = prefs().getString(KEY_USER_NAME, "");
            if (TextUtils.isEmpty(name)) {
                name = DeviceInfo.deviceName != null ? DeviceInfo.deviceName : android.os.Build.MODEL;
            }
            userName = name;
        }
        return name;
    }

    public static String getNickName() {
        return getUserName();
    }

    /** The index of the chosen default avatar (0 when none was chosen). */
    public static int getUserIcon() {
        return prefs().getInt(KEY_USER_ICON, 0);
    }

    public static int getAvatarType() {
        return getUserIcon();
    }

    /** Epoch ms until which no ads are shown (0 when never earned). */
    public static long getAdFreeTime() {
        return prefs().getLong(KEY_AD_FREE_TIME, 0L);
    }

    public static long getRemoveAdExpireTime() {
        return getAdFreeTime();
    }

    /**
     * Puts the stored nickname and avatar (preset index, and for 9 the own picture as Base64)
     * on the local user and on its presence message, which is what peers receive.
     */
    public static void loadLocalUser(android.content.Context context) {
        String name = getUserName();
        int icon = getUserIcon();
        String avatar = icon == 9 ? AvatarImageLoader.readAvatarBase64(context) : null;
        UserManager.localUser.name = name;
        UserManager.localUser.iconIndex = icon;
        UserManager.localUser.avatar = avatar;
        Object local = UserManager.presences.get("");
        if (local instanceof com.gallavik.trans.line.message.UserMessages.UserPresenceMessage) {
            com.gallavik.trans.line.message.UserMessages.UserPresenceMessage message =
                    (com.gallavik.trans.line.message.UserMessages.UserPresenceMessage) local;
            message.userName = name;
            message.iconIndex = icon;
            message.avatar = avatar;
        }
    }
}
