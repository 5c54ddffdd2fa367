package com.gallavik.xdrop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file ("Settings" unless another name is given). Values written as text by
 * some callers (times kept with Long.toString) are read back by the typed getters too.
 */
public class Preferences {
    public static final String DEFAULT_NAME = "Settings";

    public final SharedPreferences prefs;

    public Preferences(Context context) {
        this(context, DEFAULT_NAME);
    }

    public Preferences(Context context, String name) {
        this.prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final boolean contains(String key) {
        return prefs.contains(key);
    }

    public final String getString(String key, String def) {
        Object value = prefs.getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public final boolean getBoolean(String key, boolean def) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return def;
    }

    public final int getInt(String key, int def) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public final long getLong(String key, long def) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** 0 when the key is absent or holds no number. */
    public final long getLong(String key) {
        return getLong(key, 0L);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Same as putString. */
    public final void put(String key, String value) {
        putString(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The value comes first and the key second. */
    public final void putInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Records a once-only flag (for example "Analytics" + event name once the event was sent):
     * the key is set to value, so a later getBoolean(key, false) sees it.
     */
    public final void delete(String key, boolean value) {
        putBoolean(key, value);
    }

    public final void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
