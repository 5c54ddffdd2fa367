package com.gallavik.xdrop;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Reaches the hidden access-point methods of WifiManager (isWifiApEnabled, getWifiApConfiguration,
 * setWifiApEnabled, setWifiApConfiguration) by reflection. The methods found are kept in
 * {@link #methods} by name, so callers can ask which ones this device has.
 */
public final class WifiHelper {

    /** Hidden WifiManager methods this device has, by name. */
    public static final HashMap<String, Method> methods = new HashMap<>();
    private static boolean looked;

    public final WifiManager wifiManager;

    public WifiHelper(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        lookUp();
    }

    private static synchronized void lookUp() {
        if (looked) {
            return;
        }
        looked = true;
        for (Method m : WifiManager.class.getDeclaredMethods()) {
            String name = m.getName();
            if ("isWifiApEnabled".equals(name) || "getWifiApConfiguration".equals(name)
                    || "setWifiApEnabled".equals(name) || "setWifiApConfiguration".equals(name)
                    || "setWifiApConfig".equals(name) || "getWifiApState".equals(name)) {
                try {
                    m.setAccessible(true);
                } catch (Throwable ignored) {
                }
                methods.put(name, m);
            }
        }
    }

    /** True when the device has the hidden AP methods this helper needs. */
    public static boolean isAvailable() {
        lookUp();
        return methods.containsKey("isWifiApEnabled") && methods.containsKey("setWifiApEnabled");
    }

    public static boolean isSupported() {
        return isAvailable();
    }

    /**
     * True while the system's own hotspot (tethering) is on; a local-only hotspot of ours cannot
     * start then, so the permission checklist asks the user to close it.
     */
    public static boolean isHotspotAvailable() {
        return FileUtils.isHotspotEnabled(AppContext.context);
    }

    private Object call(String name, Object... args) {
        Method m = methods.get(name);
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(wifiManager, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isWifiApEnabled() {
        Object r = call("isWifiApEnabled");
        if (r instanceof Boolean) {
            return (Boolean) r;
        }
        Object state = call("getWifiApState");
        // WIFI_AP_STATE_ENABLED is 13 (or 3 on old releases that reused the Wi-Fi states)
        return state instanceof Integer && ((Integer) state == 13 || (Integer) state == 3);
    }

    public boolean isEnabled() {
        return isWifiApEnabled();
    }

    public WifiConfiguration getWifiApConfiguration() {
        Object r = call("getWifiApConfiguration");
        return r instanceof WifiConfiguration ? (WifiConfiguration) r : null;
    }

    public WifiConfiguration getApConfig() {
        return getWifiApConfiguration();
    }

    public WifiConfiguration getCurrentConfiguration() {
        return getWifiApConfiguration();
    }

    public boolean setWifiApConfiguration(WifiConfiguration config) {
        Method m = methods.get("setWifiApConfiguration");
        String name = m != null ? "setWifiApConfiguration" : "setWifiApConfig";
        Method target = methods.get(name);
        if (target == null) {
            return false;
        }
        Object r;
        try {
            r = target.invoke(wifiManager, config);
        } catch (Throwable e) {
            return false;
        }
        if (r instanceof Boolean) {
            return (Boolean) r;
        }
        return r instanceof Integer ? (Integer) r >= 0 : methods.containsKey(name);
    }

    public boolean apply(WifiConfiguration config) {
        return setWifiApConfiguration(config);
    }

    /** Switches the AP on or off with the given configuration; Wi-Fi goes off first when turning on. */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        Object r = call("setWifiApEnabled", config, enabled);
        return r instanceof Boolean && (Boolean) r;
    }

    public boolean applyConfig(WifiConfiguration config, boolean enabled) {
        return setWifiApEnabled(config, enabled);
    }

    /** True when the AP configuration now set has the same SSID and key as the given one. */
    public boolean matches(WifiConfiguration config) {
        WifiConfiguration current = getWifiApConfiguration();
        if (current == null || config == null) {
            return current == config;
        }
        return TextUtils.equals(current.SSID, config.SSID)
                && TextUtils.equals(current.preSharedKey, config.preSharedKey);
    }
}
