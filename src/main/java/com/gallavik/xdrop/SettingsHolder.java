package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi side of a sharing session: scans for peers' hotspots, connects to one as a station
 * (mode 2), or runs our own hotspot (mode 3) through connectModel. Mode 1 is idle.
 * <p>
 * State: 1 stopping or idle, 2 not connected, 3 connecting or starting, 4 connected or hotspot up.
 * Wi-Fi broadcasts reach handleWifiBroadcast in WifiEventTask through receiverCallback.
 */
public final class SettingsHolder {
    /** Scan period while scanning is on. */
    private static final long SCAN_INTERVAL_MS = 10000L;
    /** Debug flags of the Wi-Fi broadcast handler; 0 in production. */
    public static int flags;

    public final Context context;
    public final WifiManager wifiManager;
    /** Hidden soft-AP API, or null where it is not available. */
    public final WifiHelper wifiHelper;
    /** Starts and stops our hotspot, directly or through RemoteApService. */
    public final HotspotConnectModel connectModel;
    /** State and configuration of our hotspot, whichever path runs it. */
    public final ApInfo connectionInfo = new ApInfo();
    public final WaitLock connectWatcher = new WaitLock(this);
    public final MultiReceiver receiverCallback = new MultiReceiver(2, this);
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /** WifiScanHandlers told about scan results and station connection changes. */
    public final CopyOnWriteArrayList scanListeners = new CopyOnWriteArrayList();
    /** WifiListeners told when Wi-Fi goes off during a scan. */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final ScanCache scanCache = new ScanCache();

    /** The session this manager works for, its mode, and the callback told when a connect ends. */
    public Object session;
    public int sessionId;
    public Object callback;

    /** SSID of our hotspot, and the configuration last applied for it. */
    public String ssid;
    public WifiConfiguration apConfig;

    /** Network being joined as a station, and the API 29+ request for it. */
    public WifiProfile profile;
    public ConnectivityManager.NetworkCallback networkCallback;
    /** True from a connect request until the supplicant starts on the target. */
    public boolean awaitingConnect;
    /** Set by a Wi-Fi Direct connect, which then owns the connection. */
    public WifiP2pHelper p2pHelper;
    /** True when this manager turned the Wi-Fi network setting off and must turn it back on. */
    public boolean shouldRestore;

    private int mode = 1;
    private int state = 1;
    private ScheduledFuture<?> scanTask;
    private boolean silent;

    public SettingsHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.wifiHelper = WifiHelper.isAvailable() ? new WifiHelper(this.wifiManager) : null;
        this.connectModel = new HotspotCreator(this, this.wifiHelper != null ? 1 : 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        filter.addAction("ap_changed");
        this.context.registerReceiver(this.receiverCallback, filter);
    }

    // ---------------------------------------------------------------- mode and state

    public final synchronized int getMode() {
        return this.mode;
    }

    public final synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public final synchronized int getState() {
        return this.state;
    }

    /**
     * In station mode, entering or leaving state 4 tells the scan listeners that the connection
     * came up or went down.
     */
    public final void setState(int newState) {
        int old;
        int currentMode;
        synchronized (this) {
            old = this.state;
            this.state = newState;
            currentMode = this.mode;
            if (newState == 4) {
                this.awaitingConnect = false;
            }
        }
        if (currentMode == 2 && old != newState && (old == 4 || newState == 4)) {
            for (Object listener : this.scanListeners) {
                try {
                    ((WifiScanHandler) listener).onWifiConnectionChanged(newState == 4);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Back to "not connected" with no network being joined. */
    public final void resetState() {
        synchronized (this) {
            this.profile = null;
            this.awaitingConnect = false;
            this.state = 2;
        }
    }

    // ---------------------------------------------------------------- scanning

    public final synchronized boolean isScanning() {
        return this.scanTask != null;
    }

    /** Publishes the latest scan to the cache and to every scan listener. */
    public final void handleScanResults() {
        List<ScanResult> results;
        try {
            results = this.wifiManager.getScanResults();
        } catch (SecurityException e) {
            results = null;
        }
        if (results == null) {
            return;
        }
        synchronized (this.scanCache.results) {
            this.scanCache.results.clear();
            for (ScanResult result : results) {
                if (!TextUtils.isEmpty(result.SSID)) {
                    this.scanCache.results.put(result.BSSID != null ? result.BSSID : result.SSID, result);
                }
            }
        }
        for (Object listener : this.scanListeners) {
            try {
                ((WifiScanHandler) listener).onScanResults(new ArrayList(results));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Enabled: station mode, Wi-Fi switched on and a scan every few seconds. Disabled: scanning
     * stops and a network joined by us is dropped.
     */
    public final void setApEnabled(boolean enabled) {
        if (enabled) {
            setMode(2);
            if (!this.wifiManager.isWifiEnabled()) {
                this.wifiManager.setWifiEnabled(true);
            }
            synchronized (this) {
                if (this.scanTask == null && !this.executor.isShutdown()) {
                    this.scanTask = this.executor.scheduleWithFixedDelay(new DispatchRunnable(-1, this),
                            0L, SCAN_INTERVAL_MS, TimeUnit.MILLISECONDS);
                }
            }
        } else {
            stopScan();
            if (getState() == 4 || this.profile != null) {
                clearNetwork();
                detach();
                setState(2);
            }
        }
    }

    private synchronized void stopScan() {
        if (this.scanTask != null) {
            this.scanTask.cancel(false);
            this.scanTask = null;
        }
    }

    // ---------------------------------------------------------------- station connect

    /** Joins the hotspot of config. silent keeps a failure from reaching the session callback. */
    public final boolean connect(DeviceInfo2 config, String channelId, boolean silent) {
        if (config == null || TextUtils.isEmpty(config.ssid)) {
            return false;
        }
        ErrorReporter.reportEvent(this.context, "SH_ConnectChannel", channelId);
        this.silent = silent;
        setMode(2);
        setState(3);
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
        applyProfile(new WifiProfile(this.context, config.ssid, config.password, config.address, false));
        return true;
    }

    /** Starts joining profile: a network request from API 29, a saved network below. */
    public final void applyProfile(final WifiProfile target) {
        synchronized (this) {
            this.profile = target;
            this.awaitingConnect = true;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            detach();
            WifiNetworkSpecifier.Builder spec = new WifiNetworkSpecifier.Builder().setSsid(target.ssid);
            if (!TextUtils.isEmpty(target.password)) {
                spec.setWpa2Passphrase(target.password);
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(spec.build())
                    .build();
            final ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager.NetworkCallback cb = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    cm.bindProcessToNetwork(network);
                    connectWatcher.markConnected(target.ssid);
                    target.refreshRemoteIp();
                    setState(4);
                }

                @Override
                public void onUnavailable() {
                    complete(false);
                }

                @Override
                public void onLost(Network network) {
                    if (getState() == 4) {
                        setState(2);
                    }
                }
            };
            this.networkCallback = cb;
            cm.requestNetwork(request, cb);
        } else {
            target.connectNetwork(false);
            if (target.networkId < 0) {
                complete(false);
                return;
            }
            this.wifiManager.disconnect();
            this.wifiManager.enableNetwork(target.networkId, true);
            this.wifiManager.reconnect();
        }
    }

    /** Ends a connect attempt; without a connection the state drops to 2. */
    public final void complete(boolean success) {
        boolean connected;
        synchronized (this) {
            this.awaitingConnect = false;
            connected = this.state == 4;
        }
        if (!connected) {
            detach();
            setState(2);
        }
        if (this.callback instanceof TaskCallback && (connected || !this.silent)) {
            ((TaskCallback) this.callback).propagateState(success || connected);
        }
    }

    /** Forgets the network added for the current profile. */
    public final void clearNetwork() {
        WifiProfile current = this.profile;
        if (current != null && current.networkId >= 0) {
            this.wifiManager.removeNetwork(current.networkId);
            current.networkId = -1;
        }
    }

    /** Tries the current profile again (after clearNetwork, with a freshly added network). */
    public final void retryConnect() {
        WifiProfile current = this.profile;
        if (current != null) {
            applyProfile(current);
        }
    }

    /** Withdraws the API 29+ network request and unbinds the process from its network. */
    public final void detach() {
        ConnectivityManager.NetworkCallback cb = this.networkCallback;
        if (cb == null) {
            return;
        }
        this.networkCallback = null;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            cm.bindProcessToNetwork(null);
            cm.unregisterNetworkCallback(cb);
        } catch (Exception ignored) {
            // already released
        }
    }

    // ---------------------------------------------------------------- hotspot

    /** Before our hotspot starts: no scanning and no station connection of ours. */
    public final void prepareStart() {
        stopScan();
        clearNetwork();
        detach();
    }

    /** A hotspot state sent by RemoteApService: "wifi_state" (10..14) and "ssid". */
    public final void onApChanged(Intent intent) {
        int apState = intent.getIntExtra("wifi_state", 14);
        String apSsid = intent.getStringExtra("ssid");
        WifiConfiguration config = null;
        if (apSsid != null) {
            config = new WifiConfiguration();
            config.SSID = apSsid;
        }
        this.connectionInfo.update(apState, config);
        if (getMode() != 3) {
            return;
        }
        if (apState == 13) {
            setState(TextUtils.equals(NetworkUtils.stripSsidQuotes(this.ssid), NetworkUtils.stripSsidQuotes(apSsid)) ? 4 : 2);
            if (this.connectModel.startTime != 0) {
                this.connectModel.reportConnectResult(1, "");
            }
        } else if (apState == 11 || apState == 14) {
            setState(2);
            if (apState == 14 && this.connectModel.startTime != 0) {
                this.connectModel.reportConnectResult(-1, "remote");
            }
        }
    }

    // ---------------------------------------------------------------- teardown

    /** Stops scanning and any station connection and goes idle. */
    public final void release() {
        stopScan();
        clearNetwork();
        detach();
        synchronized (this) {
            this.profile = null;
            this.awaitingConnect = false;
            this.mode = 1;
        }
    }

    /** Clears everything a session left behind. */
    public final void reset() {
        release();
        resetState();
        this.apConfig = null;
        synchronized (this.scanCache.results) {
            this.scanCache.results.clear();
        }
    }

    /** The latest scan, by BSSID. */
    public static final class ScanCache {
        public final HashMap<String, ScanResult> results = new HashMap<>();
    }

    /**
     * Our hotspot as last reported. With the soft-AP API the framework is asked directly;
     * otherwise the values sent by RemoteApService are kept.
     */
    public final class ApInfo {
        private volatile int reportedState = 11;
        private volatile WifiConfiguration reportedConfig;

        final void update(int apState, WifiConfiguration config) {
            this.reportedState = apState;
            this.reportedConfig = config;
        }

        /** 13 when the hotspot is on, 11 when off, other WIFI_AP_STATE values in between. */
        public int getState() {
            if (wifiHelper != null) {
                return wifiHelper.isWifiApEnabled() ? 13 : 11;
            }
            return this.reportedState;
        }

        public WifiConfiguration getConfiguration() {
            if (wifiHelper != null) {
                return wifiHelper.getWifiApConfiguration();
            }
            return this.reportedConfig;
        }
    }
}
