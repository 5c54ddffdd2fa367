/*
 * Receives the local-only hotspot's lifecycle from WifiManager for one RemoteApService. onStarted
 * stores the reservation in the service's static field, reads the SSID and passphrase, and
 * broadcasts state 1. onStopped clears the reservation and broadcasts state 2. onFailed broadcasts
 * state 3 with the reason and may post another start. The service's retryCount links attempts: a
 * start sets it back to 0, and a failure hands count + 1 to the next try.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gallavik.trans.found.wifi.RemoteApService;

/**
 * The local-only hotspot's answer for RemoteApService: the reservation is kept and "ap_changed"
 * is broadcast with state 1 (ssid, pwd), 2 (stopped) or 3 (failed, with the reason). A failure is
 * retried up to MAX_RETRIES times, a second apart.
 */
public final class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
    public static final int MAX_RETRIES = 3;

    public final RemoteApService service;

    public HotspotCallback(RemoteApService service) {
        this.service = service;
    }

    @Override
    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        RemoteApService.hotspotReservation = reservation;
        String ssid = null;
        String pwd = null;
        // From API 30 the reservation gives a SoftApConfiguration; older releases only give a
        // WifiConfiguration.
        if (Build.VERSION.SDK_INT >= 30) {
            SoftApConfiguration config = reservation.getSoftApConfiguration();
            if (config != null) {
                ssid = config.getSsid();
                pwd = config.getPassphrase();
            }
        } else {
            WifiConfiguration config = reservation.getWifiConfiguration();
            if (config != null) {
                // This SSID may come wrapped in quotes, which stripSsidQuotes removes before the
                // broadcast.
                ssid = config.SSID;
                pwd = config.preSharedKey;
            }
        }
        // Reset so that a later failure counts its retries from 1 again.
        service.retryCount = 0;
        RemoteApService.sendApStateBroadcast(service, 1, NetworkUtils.stripSsidQuotes(ssid), pwd);
    }

    @Override
    public void onStopped() {
        RemoteApService.hotspotReservation = null;
        RemoteApService.sendApStateBroadcast(service, 2, null, null);
    }

    @Override
    public void onFailed(int reason) {
        RemoteApService.sendApStateBroadcast(service, 3, String.valueOf(reason), null);
        // The next attempt number, e.g. a count of 0 gives 1. With a count of 3, retry is 4, so no
        // further start is posted.
        final int retry = service.retryCount + 1;
        if (retry <= MAX_RETRIES) {
            // Posted to the main thread a second later, so handleCommand runs there instead of
            // inside this callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(service, RemoteApService.class);
                    intent.putExtra("action", 1);
                    intent.putExtra("retry_count", retry);
                    service.handleCommand(intent);
                }
            }, 1000L);
        }
    }
}
