/*
 * Base for hotspot connection attempts: subclasses supply tryConnect, isAlreadyConnected checks
 * the shared SettingsHolder's current connection against its target SSID, and reportConnectResult
 * submits a report of how long the attempt took. The time is measured from startTime, so it should
 * be set when an attempt begins; reporting resets it to zero.
 */
package com.gallavik.xdrop;

import android.net.wifi.WifiConfiguration;
import android.os.Build;

public abstract class HotspotConnectModel {
    public long startTime;
    public final SettingsHolder host;

    public HotspotConnectModel(SettingsHolder host) {
        this.host = host;
        startTime = 0;
    }

    public abstract boolean tryConnect(WifiConfiguration config, boolean roam);

    public boolean isAlreadyConnected() {
        final SettingsHolder c = host;
        WifiConfiguration config = c.connectionInfo.getConfiguration();
        if (config == null) {
            return false;
        }
        // Only state code 13 counts; any other state returns false even when the SSIDs match.
        if (c.connectionInfo.getState() == 13) {
            String ssid1 = NetworkUtils.stripSsidQuotes(config.SSID);
            String ssid2 = c.ssid;
            ssid1 = NetworkUtils.stripSsidQuotes(ssid1);
            ssid2 = NetworkUtils.stripSsidQuotes(ssid2);
            return AndroidUtils.equalsSafe(ssid1, ssid2);

        }
        return false;
    }

    public final void reportConnectResult(int result, String error) {
        // Whole seconds, rounded: 10.4 s gives 10 and no extra event, while 10.6 s gives 11 and,
        // with result 1, also reports the device model.
        int cost = (int) Math.round((System.currentTimeMillis() - startTime) / 1000.0);
        if (result == 1 && cost > 10) {
            ErrorReporter.reportEvent(host.context, "SH_Ap10sModel", Build.MODEL);
        }
        ApStartReportTask reporter = new ApStartReportTask(startTime, result, error);
        TaskExecutor.submitToFixedPool(reporter);
        startTime = 0;
    }
}
