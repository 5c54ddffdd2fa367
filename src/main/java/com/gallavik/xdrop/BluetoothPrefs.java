package com.gallavik.xdrop;

import android.content.Context;

/**
 * Where the user's Bluetooth state before a session is kept ("bt_user_config": JSON with status
 * and name, written by WifiHotspotController and put back by MaintenanceTask).
 */
public final class BluetoothPrefs extends Preferences {
    public static final String FILE = "BluetoothState";
    public static final String KEY = "bt_user_config";

    public final int kind;

    public BluetoothPrefs(Context context, int kind) {
        super(context, FILE);
        this.kind = kind;
    }

    /** Keeps the Bluetooth state JSON. */
    public static void save(String json) {
        if (AppContext.context != null) {
            new BluetoothPrefs(AppContext.context, 0).putString(KEY, json);
        }
    }

    /** Replaces the kept state (an empty value forgets it). */
    public static void reset(String value) {
        save(value);
    }
}
