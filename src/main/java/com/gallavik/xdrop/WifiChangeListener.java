package com.gallavik.xdrop;

/**
 * Registered with the Wi-Fi monitor for one client; passes the SSID the device is connected to
 * (null when it is not connected) to the client's owner.
 */
public final class WifiChangeListener {
    public final LocalBroadcastHelper client;

    public WifiChangeListener(LocalBroadcastHelper client) {
        this.client = client;
    }

    public final void onSsidChanged(String ssid) {
        Object owner = this.client.receiver;
        if (owner instanceof WifiP2pDiscoveryController) {
            WifiP2pDiscoveryController controller = (WifiP2pDiscoveryController) owner;
            if (ssid != null) {
                controller.notifyDeviceName(ssid, true);
            } else {
                controller.notifyPeers(this.client.getItems());
                controller.notifyDeviceName(null, false);
            }
        }
    }
}
