package com.gallavik.xdrop;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wi-Fi Direct discovery: announces this phone as a DNS-SD service (type SERVICE_TYPE, with its
 * name and id) and looks for the same service on other phones. The phones found are handed to the
 * listeners (ServiceHolder: its discovery controller's notifyPeers) as DeviceInfo2 with
 * transport "p2p". state: 0 idle, 1 discovering.
 */
public class P2pController {
    public static final String SERVICE_TYPE = "_xdrop._tcp";
    public static final int MAX_RETRIES = 3;

    public final Context context;
    public final WifiP2pManager p2pManager;
    public final WifiManager wifiManager;
    public final Object lock = new Object();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public final HashMap<String, DeviceInfo2> peers = new HashMap<>();
    public WifiP2pManager.Channel channel;
    public boolean closed;
    public volatile int state;
    public String localName;
    public String localId;

    public P2pController(Context context, String name, String id) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.p2pManager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.localName = name != null ? name : Build.MODEL;
        this.localId = id;
    }

    /** The framework channel, made on first use; null once closed or without Wi-Fi Direct. */
    public WifiP2pManager.Channel getChannel() {
        synchronized (lock) {
            if (closed || p2pManager == null) {
                return null;
            }
            if (channel == null) {
                try {
                    channel = p2pManager.initialize(context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
                        @Override
                        public void onChannelDisconnected() {
                            synchronized (lock) {
                                channel = null;
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    channel = null;
                }
            }
            return channel;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    private WifiP2pManager.ActionListener ignore() {
        return new WifiP2pActionListener(0);
    }

    /** Renames this phone for Wi-Fi Direct (a hidden framework call). */
    public void setDeviceName(String name) {
        WifiP2pManager.Channel ch = getChannel();
        if (ch == null || name == null) {
            return;
        }
        try {
            WifiP2pManager.class.getMethod("setDeviceName", WifiP2pManager.Channel.class, String.class,
                    WifiP2pManager.ActionListener.class).invoke(p2pManager, ch, name, ignore());
        } catch (Exception ignored) {
            // not offered by this release
        }
    }

    public void clearLocalServices() {
        WifiP2pManager.Channel ch = getChannel();
        if (ch != null) {
            try {
                p2pManager.clearLocalServices(ch, ignore());
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Announces this phone: the service's record carries its name and id. */
    public void addLocalService() {
        WifiP2pManager.Channel ch = getChannel();
        if (ch == null) {
            return;
        }
        Map<String, String> record = new HashMap<>();
        record.put("name", localName);
        if (localId != null) {
            record.put("id", localId);
        }
        WifiP2pDnsSdServiceInfo info = WifiP2pDnsSdServiceInfo.newInstance(localName, SERVICE_TYPE, record);
        try {
            p2pManager.addLocalService(ch, info, ignore());
        } catch (RuntimeException ignored) {
        }
    }

    /** Looks for other phones' services; each one found goes to the listeners. */
    public void discoverPeers() {
        WifiP2pManager.Channel ch = getChannel();
        if (ch == null) {
            return;
        }
        setState(1);
        try {
            p2pManager.setDnsSdResponseListeners(ch, null, new WifiP2pManager.DnsSdTxtRecordListener() {
                @Override
                public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> record,
                                                      WifiP2pDevice device) {
                    if (fullDomainName != null && fullDomainName.contains(SERVICE_TYPE) && device != null) {
                        onPeerFound(device, record);
                    }
                }
            });
            p2pManager.addServiceRequest(ch, WifiP2pDnsSdServiceRequest.newInstance(), ignore());
            p2pManager.discoverServices(ch, ignore());
            p2pManager.discoverPeers(ch, ignore());
        } catch (RuntimeException ignored) {
            // missing permission or no Wi-Fi Direct
        }
    }

    public final void onPeerFound(WifiP2pDevice device, Map<String, String> record) {
        String id = record != null && record.get("id") != null ? record.get("id") : device.deviceAddress;
        String name = record != null && record.get("name") != null ? record.get("name") : device.deviceName;
        DeviceInfo2 info = new DeviceInfo2(id, name, 0);
        info.deviceName = device.deviceName;
        info.address = device.deviceAddress;
        info.transport = "p2p";
        info.type = 2;
        ArrayList list;
        synchronized (peers) {
            peers.put(device.deviceAddress, info);
            list = new ArrayList(peers.values());
        }
        for (Object l : listeners) {
            if (l instanceof ServiceHolder) {
                ((ServiceHolder) l).service.notifyPeers(list);
            }
        }
    }

    /** Stops discovering and announcing, and leaves any group. */
    public void stopAll() {
        setState(0);
        WifiP2pManager.Channel ch;
        synchronized (lock) {
            ch = channel;
        }
        if (ch == null || p2pManager == null) {
            return;
        }
        try {
            p2pManager.stopPeerDiscovery(ch, ignore());
            p2pManager.clearServiceRequests(ch, ignore());
            p2pManager.clearLocalServices(ch, ignore());
            p2pManager.removeGroup(ch, ignore());
        } catch (RuntimeException ignored) {
        }
        synchronized (peers) {
            peers.clear();
        }
    }

    /**
     * Retried job (JobRunner 6) when the channel was not there yet: up to MAX_RETRIES tries,
     * then discovery starts once the channel exists. force starts over the count.
     */
    public void executeJob(boolean force) {
        if (force) {
            retryCount.set(0);
        }
        if (getChannel() != null) {
            retryCount.set(0);
            clearLocalServices();
            addLocalService();
            discoverPeers();
        } else if (retryCount.incrementAndGet() < MAX_RETRIES) {
            TaskExecutor.postTask(new JobRunner(6, this), 1000L, 0L);
        }
    }

    /** Whether this phone should keep a Wi-Fi Direct group of its own. */
    public volatile boolean groupActive;

    public void setActive(boolean active) {
        groupActive = active;
    }

    /** Makes this phone the owner of a Wi-Fi Direct group; failures are retried by GroupCallback. */
    public void createGroup() {
        WifiP2pManager.Channel ch = getChannel();
        if (ch == null || closed) {
            return;
        }
        setActive(true);
        try {
            p2pManager.createGroup(ch, new GroupCallback(this));
        } catch (RuntimeException e) {
            // no Wi-Fi Direct permission or service
            setActive(false);
        }
    }
}
