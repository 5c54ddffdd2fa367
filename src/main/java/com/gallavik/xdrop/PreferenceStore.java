package com.gallavik.xdrop;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * The "Settings" preferences (or a named file), with static shortcuts on the app's own file, an
 * argument check, and category names for transfer rows.
 */
public class PreferenceStore extends Preferences {
    /** Set once a transfer reported extra entries (see isValid); never cleared. */
    public static volatile boolean ready;

    public PreferenceStore(Context context) {
        super(context);
    }

    public PreferenceStore(Context context, String name) {
        super(context, name);
    }

    private static Preferences app() {
        return new Preferences(AppContext.context);
    }

    public static String getString(String key) {
        return app().getString(key, "");
    }

    public static void setBoolean(String key, boolean value) {
        app().putBoolean(key, value);
    }

    /** The value comes first and the key second. */
    public static void setInt(int value, String key) {
        app().putInt(value, key);
    }

    /** True when the list holds at least one non-null entry. */
    public static boolean isValid(List list) {
        if (list == null) {
            return false;
        }
        for (Object o : list) {
            if (o != null) {
                return true;
            }
        }
        return false;
    }

    public static <T> T checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }

    public static <T> T requireNonNull(T arg, String message) {
        return checkNotNull(arg, message);
    }

    /** The singular name of a content category ("App", "Photo", "Music", "Video", "File"). */
    public static String getCategoryName(Context context, Object category) {
        String name = category instanceof Enum ? ((Enum) category).name() : String.valueOf(category);
        int res;
        switch (name.toUpperCase(Locale.US)) {
            case "APP":
            case "APK":
            case "GAME":
                res = R.string.common_content_app;
                break;
            case "PHOTO":
                res = R.string.common_content_photo;
                break;
            case "MUSIC":
                res = R.string.common_content_music;
                break;
            case "VIDEO":
            case "MOVIE":
                res = R.string.common_content_video;
                break;
            default:
                res = R.string.common_content_file;
                break;
        }
        return context.getString(res);
    }
}
