package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener of the service's hotspot controller (WifiHotspotController.listeners): the phones
 * found in a scan (onScanResults) and the state of a connect attempt (onStatusChanged). The scan
 * page's one (kind 0) passes both to its ScanPresenter on the main thread; the discovery
 * controller's one (P2pStateListener) has controller set.
 */
public class ScanCallback implements WifiCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final ScanPresenter presenter;
    public final int kind;
    /** The discovery controller this listener reports to; null for the scan page's. */
    public final WifiP2pDiscoveryController controller;

    public ScanCallback(ScanPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
        this.controller = null;
    }

    protected ScanCallback(WifiP2pDiscoveryController controller) {
        this.presenter = null;
        this.kind = 1;
        this.controller = controller;
    }

    /** Phones found in the latest scan (DeviceInfo2). */
    public void onScanResults(List devices) {
        final List copy = new ArrayList(devices);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                presenter.onServiceDevices(copy);
            }
        });
    }

    /** A connect attempt ended: haveTarget true when the other phone was joined. */
    public void onStatusChanged(int state, final boolean haveTarget) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                presenter.onConnectResult(haveTarget);
            }
        });
    }

    @Override
    public void onWifiDisabled() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                presenter.onWifiDisabled();
            }
        });
    }
}
