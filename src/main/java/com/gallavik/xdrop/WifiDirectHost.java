package com.gallavik.xdrop;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Wi-Fi Direct as a group owner: listens to the framework's P2P broadcasts (MultiReceiver 12,
 * handled by WifiEventTask 8), asks for the connection info once connected (connectionInfoListener,
 * WifiEventTask 10) and, as owner, for the group (groupInfoListener, WifiEventTask 9), which
 * records the group's name and passphrase in localDevice and marks the group ready.
 */
public class WifiDirectHost extends P2pController {
    public final WifiP2pManager manager;
    public final PeerListenerHelper connectionInfoListener;
    public final GroupInfoHandler groupInfoListener;
    public final MultiReceiver receiver;
    /** This phone as a group owner: the group's SSID and passphrase once known. */
    public final DeviceInfo2 localDevice;
    public volatile boolean enabled = true;
    public volatile boolean groupReady;
    private boolean registered;

    public WifiDirectHost(Context context, String name, String id) {
        super(context, name, id);
        this.manager = this.p2pManager;
        this.connectionInfoListener = new PeerListenerHelper(this);
        this.groupInfoListener = new GroupInfoHandler(this);
        this.receiver = new MultiReceiver(12, this);
        this.localDevice = new DeviceInfo2(id, name, 0);
        this.localDevice.transport = "p2p";
        register();
    }

    private synchronized void register() {
        if (registered || manager == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        AndroidCompat.registerExported(context, receiver, filter);
        registered = true;
    }

    /** Wi-Fi Direct went off (false): the group is gone. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            setGroupReady(false);
        }
    }

    public void setGroupReady(boolean ready) {
        this.groupReady = ready;
    }

    @Override
    public void stopAll() {
        super.stopAll();
        setGroupReady(false);
        synchronized (this) {
            if (registered) {
                registered = false;
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
