package com.gallavik.xdrop;

import android.net.wifi.WifiManager;

/** Switches Wi-Fi on, first turning off an access point of ours that would keep it off. */
public final class WifiSwitcher {

    private WifiSwitcher() {
    }

    /** helper may be null (no hidden AP API); returns whether the system accepted the request. */
    public static boolean enable(WifiManager wifiManager, WifiHelper helper) {
        if (wifiManager == null) {
            return false;
        }
        if (helper != null && helper.isWifiApEnabled()) {
            helper.setWifiApEnabled(null, false);
        }
        return WifiConfigStore.setWifiEnabled(wifiManager, true);
    }
}
