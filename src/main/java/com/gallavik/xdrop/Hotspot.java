package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hotspots whose addressing the app knows (knownSsids, by SSID) and the network prefix of a
 * legacy access point. The prefix comes from the setting KEY_AP_PREFIX (three octets, e.g. the
 * address a run or test gives); without it the framework's classic tethering network is assumed.
 */
public final class Hotspot {
    public static final String KEY_AP_PREFIX = "KEY_AP_PREFIX";
    /** The classic tethering network of Android's access point, used when no setting names one. */
    private static final String CLASSIC_PREFIX = "192.168.43";

    public static final Map<String, AddressInfo> knownSsids = new ConcurrentHashMap<>();

    private Hotspot() {
    }

    /** The first three octets of the access point's network. */
    public static String gatewayPrefix() {
        Context context = AppContext.context;
        String prefix = context == null ? null : new Preferences(context).getString(KEY_AP_PREFIX, null);
        return TextUtils.isEmpty(prefix) ? CLASSIC_PREFIX : prefix;
    }

    public static boolean contains(Map<String, AddressInfo> known, String ssid) {
        return ssid != null && known.containsKey(NetworkUtils.stripSsidQuotes(ssid));
    }

    /** The known addressing of the SSID, or the access point's default one without a password. */
    public static AddressInfo getInfo(String ssid) {
        AddressInfo info = ssid == null ? null : knownSsids.get(NetworkUtils.stripSsidQuotes(ssid));
        return info != null ? info : new AddressInfo(gatewayPrefix(), null);
    }

    public static boolean isPinned(String ssid) {
        AddressInfo info = ssid == null ? null : knownSsids.get(NetworkUtils.stripSsidQuotes(ssid));
        return info != null && info.pinned;
    }

    public static boolean isTrusted(String ssid) {
        AddressInfo info = ssid == null ? null : knownSsids.get(NetworkUtils.stripSsidQuotes(ssid));
        return info != null && info.trusted;
    }

    public static boolean isAssigned(String ssid) {
        AddressInfo info = ssid == null ? null : knownSsids.get(NetworkUtils.stripSsidQuotes(ssid));
        return info != null && info.assigned;
    }
}
