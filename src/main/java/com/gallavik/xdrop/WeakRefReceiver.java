package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.lang.ref.WeakReference;

/**
 * Receiver that reaches its owner only through a weak reference. kind 1: the scan page hears
 * that new Wi-Fi scan results are available or that Wi-Fi changed state.
 */
public final class WeakRefReceiver extends BroadcastReceiver {
    public final int kind;
    public WeakReference<?> ownerRef;

    public WeakRefReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object owner = ownerRef == null ? null : ownerRef.get();
        if (!(owner instanceof ScanPresenter) || intent == null) {
            return;
        }
        ScanPresenter presenter = (ScanPresenter) owner;
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            presenter.onScanResultsAvailable();
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                presenter.onWifiDisabled();
            } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                presenter.restart();
            }
        }
    }
}
