package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery controller's listener on the service's hotspot controller: the phones found go
 * to the controller's peer listeners, connect states to its state listeners.
 */
public final class P2pStateListener extends ScanCallback {

    public P2pStateListener(WifiP2pDiscoveryController controller) {
        super(controller);
    }

    /** The phones now known (DeviceInfo2). */
    public void onListChanged(ArrayList devices) {
        controller.notifyPeers(devices);
    }

    @Override
    public void onScanResults(List devices) {
        onListChanged(new ArrayList(devices));
    }

    @Override
    public void onStatusChanged(int state, boolean haveTarget) {
        controller.notifyListeners(state, haveTarget);
    }

    @Override
    public void onWifiDisabled() {
        controller.notifyListeners(1, false);
    }
}
