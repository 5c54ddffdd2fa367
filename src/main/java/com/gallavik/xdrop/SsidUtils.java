package com.gallavik.xdrop;

import android.text.TextUtils;

/** Normalizes SSIDs as the framework reports them: surrounding quotes off, "<unknown ssid>" as null. */
public final class SsidUtils {

    private SsidUtils() {
    }

    public static String normalize(String ssid) {
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
            return null;
        }
        String s = NetworkUtils.stripSsidQuotes(ssid.trim());
        return TextUtils.isEmpty(s) ? null : s;
    }
}
