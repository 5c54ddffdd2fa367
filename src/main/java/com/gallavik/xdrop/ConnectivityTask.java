/*
 * Runs one of two one-shot connectivity jobs, chosen by mode. Mode 0 handles a network that is up.
 * It acts only when mobile or Wi-Fi is connected, NetworkState is enabled, the current Wi-Fi name
 * is not on ActivityHolder's ignore list, and at least 5000 ms have passed since the static
 * ReflectUtils.lastNetworkConnectedTime. It then stamps that time and starts MainService job 3.
 * Any other mode probes the hotspot state through reflection and stores the result as the
 * wifi_direct_create_group preference.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gallavik.xdrop.app.MainService;

public final class ConnectivityTask extends BaseTask2 {

    public final int mode;
    public final Context context;

    public ConnectivityTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void runTask() {
        // Mode 0 is the connection check; every other value, not only 1, runs the hotspot probe.
        switch (mode) {
            case 0:
                Context context = this.context;
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return;
                }
                NetworkInfo cellularInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isMobile = cellularInfo != null && cellularInfo.isConnected();
                boolean isWifi = wifiInfo != null && wifiInfo.isConnected();

                // With neither transport connected there is nothing to report, so the shared
                // timestamp is left untouched.
                if (!(isMobile || isWifi)) {
                    return;
                }

                if (!NetworkState.isEnabled()) {
                    return;
                }

                // Stays null on mobile-only links or when the Wi-Fi lookup fails. A null name
                // never counts as ignored, so it does not block the job.
                String wifiSSID = null;
                if (isWifi) {
                    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        try {
                            WifiInfo connectInfo = wm.getConnectionInfo();
                            if (connectInfo != null) {
                                wifiSSID = connectInfo.getSSID();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                // The name is compared without its surrounding double quotes, which Android adds
                // to UTF-8 SSIDs. The 5000 ms gate suppresses bursts: after a pass at t=7000, a
                // call at t=10000 sees 3000 ms and is dropped, while one at t=12000 passes and
                // becomes the new reference.
                if (!(wifiSSID != null && ActivityHolder.isIgnoredSsid(wifiSSID.replace("\"", "")))
                        && System.currentTimeMillis() - ReflectUtils.lastNetworkConnectedTime >= 5000L) {
                    ReflectUtils.lastNetworkConnectedTime = System.currentTimeMillis();
                    MainService.startJob(context, 3, "NetworkConnected");
                }
                break;
            default:
                Context c = this.context;

                try {
                    if (c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
                        boolean create_group = false;
                        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // getWifiApState is reached by reflection; a result that is not an Integer
                        // leaves create_group false.
                        Object mWifiApState = ReflectUtils.invokeMethod(wifiManager, "getWifiApState", null, null);
                        if (mWifiApState instanceof Integer && (Integer) mWifiApState == 14) {
                            create_group = true;
                        }
                        new Preferences(AppContext.context).putBoolean("wifi_direct_create_group", create_group);
                    }
                } catch (Throwable e) {
                    // Any failure, including reflection errors, still writes false, so a failed
                    // probe replaces an earlier value.
                    new Preferences(AppContext.context).putBoolean("wifi_direct_create_group", false);
                }
                break;
        }
    }
}
