package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The app's hotspot name format, the same as its Bluetooth advertising name (see ShareFileName):
 * '0' or '1', a 4-char session id (the SSID's random part), the device name, '_', a free part,
 * '_', a type digit and a flags digit 0-2. For example "1k3Zqmaria__10".
 */
public final class SsidCodec {

    public static final Pattern FORMAT = Pattern.compile("^[0-1][0-9a-zA-Z]{4}\\S*_[0-9][0-2]\\S*");

    private SsidCodec() {
    }

    public static boolean matches(Pattern format, String ssid) {
        String s = NetworkUtils.stripSsidQuotes(ssid);
        return !TextUtils.isEmpty(s) && format.matcher(s).matches() && s.indexOf('_') != s.lastIndexOf('_');
    }

    /** The device a hotspot name in the format announces; null when the name is not in it. */
    public static DeviceInfo2 decode(String ssid) {
        String s = NetworkUtils.stripSsidQuotes(ssid);
        if (!matches(FORMAT, s)) {
            return null;
        }
        try {
            ShareFileName name = new ShareFileName(s);
            DeviceInfo2 device = new DeviceInfo2(name.sessionId, name.sender, 0);
            device.name = name.sender;
            device.ssid = s;
            device.type = name.category;
            device.connectionType = "wifi";
            return device;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The 4-char session id of a name in the format, or null. */
    public static String randomPart(String ssid) {
        String s = NetworkUtils.stripSsidQuotes(ssid);
        return matches(FORMAT, s) ? s.substring(1, 5) : null;
    }
}
