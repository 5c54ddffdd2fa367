package com.gallavik.xdrop;

/**
 * Wi-Fi facts under the name some callers use: whether this device has Wi-Fi (WifiHelper), and
 * the Wi-Fi mode last recorded by the connect side.
 */
public final class WifiCompat {
    public static volatile int mode;

    private WifiCompat() {
    }

    public static boolean isSupported() {
        return WifiHelper.isSupported();
    }
}
