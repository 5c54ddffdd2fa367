package com.gallavik.xdrop;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide connection state shared by the service and the screens: the screen that holds the
 * running session (current), the service's mode (value, see TranService.getMode/setMode), the
 * connect state and counter reported in statistics, the session ids whose QR codes must not carry
 * the plain address (list), and the code the own Wi-Fi Direct group names are checked against.
 * An instance holds a screen (host) for a listener posted on its behalf.
 */
public final class ActivityHolder {
    /** Prefix of the app's own and of local-only hotspots. */
    public static final String LOHS_PREFIX = "AndroidShare_";
    /** Wi-Fi Direct group names: "DIRECT-" plus two characters, then anything (device names may hold spaces). */
    public static final String DIRECT_PATTERN = "^DIRECT-[a-zA-Z0-9]{2}.*";

    public static volatile Object current;
    /** The service's mode: 1 normally, 5 while a screen hosts a hotspot (invite, PC, Jio). */
    public static volatile int value = 1;
    public static volatile int state;
    public static volatile int counter;
    /** Hash of the expected group-name suffix, 0 while any suffix is accepted. */
    public static volatile int code;
    public static final List<String> list = new CopyOnWriteArrayList<>();

    /** As an object: holds the screen (host) a posted listener belongs to. */
    public Object host;

    public ActivityHolder(Object host) {
        this.host = host;
    }

    public static boolean isLocalOnlyHotspot(String ssid) {
        return ssid != null && NetworkUtils.stripQuotes(ssid).startsWith(LOHS_PREFIX);
    }

    public static boolean contains(List<String> ids, String id) {
        return ids != null && id != null && ids.contains(id);
    }

    /** The app's own networks (its hotspots and Wi-Fi Direct groups) start no network job. */
    public static boolean isIgnoredSsid(String ssid) {
        return ssid != null && (isLocalOnlyHotspot(ssid) || ssid.matches(DIRECT_PATTERN));
    }

    public static boolean isValidSuffix(int code, String suffix) {
        return suffix != null && suffix.length() > 0 && (code == 0 || suffix.hashCode() == code);
    }
}
