package com.gallavik.xdrop;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.BitSet;

/**
 * Snapshot of the phone's Wi-Fi before a hotspot session (kind 1, made by WifiHotspotController):
 * type 1 Wi-Fi off, 2 Wi-Fi on (networkId the network then joined, -1 none), 3 access point on;
 * config is the access point's configuration, apEnabled whether our access point was started,
 * hotspotOn whether the Bluetooth side channel was active. The static part keeps the user's own
 * access point configuration in the "SsidHistory" preferences ("user_config", written by
 * WifiHotspotController) so it can be put back after our hotspot replaced it.
 */
public final class WifiConfigStore {
    public static final String PREFS = "SsidHistory";

    public final int kind;
    public int type = 1;
    public int networkId = -1;
    public boolean apEnabled;
    public boolean hotspotOn;
    public Object config;

    private static Context appContext;

    public WifiConfigStore(int kind) {
        this.kind = kind;
    }

    /** Remembers the application context for the later steps. */
    public static synchronized void prepare(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Before our access point replaces the configuration: the user's one is kept first. */
    public static void prepareHotspot(Context context) {
        prepare(context);
        save(context);
    }

    /**
     * Keeps the access point configuration now set as the user's, unless it is ours (its SSID is
     * the saved "our_ssid") or one is already kept.
     */
    public static void save(Context context) {
        if (context == null || !WifiHelper.isAvailable()) {
            return;
        }
        Preferences prefs = new Preferences(context, PREFS);
        if (!TextUtils.isEmpty(prefs.getString("user_config", ""))) {
            return;
        }
        WifiConfiguration current = new WifiHelper(wifiManager(context)).getWifiApConfiguration();
        if (current == null || TextUtils.isEmpty(current.SSID)) {
            return;
        }
        String ours = prefs.getString("our_ssid", "");
        if (!TextUtils.isEmpty(ours) && NetworkUtils.sameSsid(ours, current.SSID)) {
            return;
        }
        prefs.putString("user_config", toJson(current).toString());
    }

    /** The kept user configuration, or null. */
    public static WifiConfiguration loadSaved(Context context) {
        String text = new Preferences(context, PREFS).getString("user_config", "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(text);
            WifiConfiguration c = new WifiConfiguration();
            c.SSID = o.optString("SSID", null);
            if (o.has("BSSID")) {
                c.BSSID = o.getString("BSSID");
            }
            jsonToBits(o.optJSONArray("allowedAuthAlgorithms"), c.allowedAuthAlgorithms);
            jsonToBits(o.optJSONArray("allowedGroupCiphers"), c.allowedGroupCiphers);
            jsonToBits(o.optJSONArray("allowedKeyManagement"), c.allowedKeyManagement);
            jsonToBits(o.optJSONArray("allowedPairwiseCiphers"), c.allowedPairwiseCiphers);
            jsonToBits(o.optJSONArray("allowedProtocols"), c.allowedProtocols);
            c.hiddenSSID = o.optBoolean("hiddenSSID", false);
            if (o.has("preSharedKey")) {
                c.preSharedKey = o.getString("preSharedKey");
            }
            c.priority = o.optInt("priority", 0);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /** Puts the kept user configuration back as the access point configuration and forgets it. */
    public static void restore(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null || !WifiHelper.isAvailable()) {
            return;
        }
        WifiConfiguration saved = loadSaved(ctx);
        if (saved == null) {
            return;
        }
        WifiHelper helper = new WifiHelper(wifiManager(ctx));
        if (helper.setWifiApConfiguration(saved)) {
            Preferences prefs = new Preferences(ctx, PREFS);
            prefs.putString("user_config", "");
            prefs.putString("our_ssid", "");
        }
    }

    /** Switches Wi-Fi; false when the system refused (apps may not, from Android 10). */
    public static boolean setWifiEnabled(WifiManager wm, boolean enabled) {
        try {
            return wm != null && wm.setWifiEnabled(enabled);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The set bits among order, in that order. */
    public static JSONArray bitsToJson(BitSet bits, int[] order) {
        JSONArray array = new JSONArray();
        if (bits != null) {
            for (int bit : order) {
                if (bits.get(bit)) {
                    array.put(bit);
                }
            }
        }
        return array;
    }

    private static void jsonToBits(JSONArray array, BitSet bits) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            int bit = array.optInt(i, -1);
            if (bit >= 0) {
                bits.set(bit);
            }
        }
    }

    private static JSONObject toJson(WifiConfiguration c) {
        JSONObject o = new JSONObject();
        try {
            o.put("SSID", c.SSID);
            if (!TextUtils.isEmpty(c.BSSID)) {
                o.put("BSSID", c.BSSID);
            }
            o.put("allowedAuthAlgorithms", bitsToJson(c.allowedAuthAlgorithms, new int[]{2, 0, 1}));
            o.put("allowedGroupCiphers", bitsToJson(c.allowedGroupCiphers, new int[]{3, 2, 1, 0}));
            o.put("allowedKeyManagement", bitsToJson(c.allowedKeyManagement, new int[]{3, 0, 2, 1, 4}));
            o.put("allowedPairwiseCiphers", bitsToJson(c.allowedPairwiseCiphers, new int[]{2, 0, 1}));
            o.put("allowedProtocols", bitsToJson(c.allowedProtocols, new int[]{1, 0}));
            o.put("hiddenSSID", c.hiddenSSID);
            if (!TextUtils.isEmpty(c.preSharedKey)) {
                o.put("preSharedKey", c.preSharedKey);
            }
            o.put("priority", c.priority);
        } catch (Exception ignored) {
        }
        return o;
    }
}
