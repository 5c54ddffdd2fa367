package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of the service's hotspot controller (WifiHotspotController.listeners) for the scan
 * page (kind 0): the phones found in a scan and the end of a connect attempt. Calls arrive on
 * worker threads and are passed to the page on the main thread.
 */
public final class ScanCallback implements WifiCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final ScanPresenter presenter;
    public final int kind;

    public ScanCallback(ScanPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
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
