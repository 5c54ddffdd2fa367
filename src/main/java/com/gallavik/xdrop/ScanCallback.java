package com.gallavik.xdrop;

import java.util.List;

/**
 * Listener of the service's hotspot controller (WifiHotspotController.listeners) for the scan
 * page (kind 0): the phones found in a scan and the state of a connect attempt.
 */
public final class ScanCallback implements WifiCallback {
    public final ScanPresenter presenter;
    public final int kind;

    public ScanCallback(ScanPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    /** Phones found in the latest scan (DeviceInfo2). Called off the UI thread. */
    public void onScanResults(List devices) {
        final List copy = new java.util.ArrayList(devices);
        TaskExecutor.runOnUi(new BaseTask() {
            @Override
            public void onPostExecute(Exception e) {
                presenter.onServiceDevices(copy);
            }
        });
    }

    /** A connect attempt ended: haveTarget true when the other phone was joined. */
    public void onStatusChanged(int state, boolean haveTarget) {
        final boolean ok = haveTarget;
        TaskExecutor.runOnUi(new BaseTask() {
            @Override
            public void onPostExecute(Exception e) {
                presenter.onConnectResult(ok);
            }
        });
    }

    @Override
    public void onWifiDisabled() {
        TaskExecutor.runOnUi(new BaseTask() {
            @Override
            public void onPostExecute(Exception e) {
                presenter.onWifiDisabled();
            }
        });
    }
}
