package com.gallavik.xdrop;

/**
 * Flags of the developer settings screen, kept in the "Settings" preferences: whether the app asks
 * to be left out of battery optimisation, and whether language packs are downloaded on demand.
 */
public final class SettingsPrefs {
    public static final String KEY_IGNORE_POWER_MODE = "KEY_IGNORE_POWER_MODE";
    public static final String KEY_DOWNLOAD_LANGUAGE = "KEY_DOWNLOAD_LANGUAGE";

    private SettingsPrefs() {
    }

    public static boolean isIgnorePowerMode() {
        return new Preferences(AppContext.context).getBoolean(KEY_IGNORE_POWER_MODE, false);
    }

    public static void setIgnorePowerMode(boolean value) {
        new Preferences(AppContext.context).putBoolean(KEY_IGNORE_POWER_MODE, value);
    }

    public static boolean isDownloadLanguage() {
        return new Preferences(AppContext.context).getBoolean(KEY_DOWNLOAD_LANGUAGE, false);
    }

    public static void setDownloadLanguage(boolean value) {
        new Preferences(AppContext.context).putBoolean(KEY_DOWNLOAD_LANGUAGE, value);
    }
}
