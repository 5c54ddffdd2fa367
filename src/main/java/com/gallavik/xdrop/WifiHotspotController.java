/*
 * Drives a Wi-Fi connection or hotspot session through numbered states, and puts the device's
 * radios back afterwards. start and transition record the requested and current state under this
 * object's lock and pass the target device to manager.connect. applyState reacts to a move between
 * states: one exit branch snapshots the Wi-Fi, AP, Bluetooth and AP config into savedState, and
 * one entry branch tears manager down and restores from that snapshot. Branches that read
 * savedState therefore depend on the snapshot branch having run first. Notifications go to
 * eventSink and the listeners list, and setPending and flushPending pass a pending value to a
 * LoadTask2.
 */
package com.gallavik.xdrop;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WifiHotspotController {

    /* ---------- composition ---------- */

    public final Context                      context;
    public final ActionHandler                eventSink;
    public final WifiScanHandler              receiver;
    public final ActionHandler                shutdownHandler;
    public final HotspotSession               session;
    public final SettingsHolder               manager;
    /** The channel (index into ChannelTable) the hotspot side uses, set as the service starts. */
    public final ChannelConfig                channelConfig = new ChannelConfig();

    /* ---------- runtime flags ---------- */

    public boolean                            verbose;
    /**
     * Set when applyState turned the DateUtils setting off on a non-us SIM; restoreCountrySettings
     * turns it back on once and clears this flag.
     */
    public boolean                            spoofedCountry;
    /**
     * Set when applyState turned the DateUtils setting on for a us SIM; restoreCountrySettings
     * turns it off again once and clears this flag.
     */
    public boolean                            restoreCountry;
    public boolean                            firstRun;
    public Cancelable2                        wifiMonitor;

    /* ---------- snapshots ---------- */

    public DeviceInfo2                        currentConfig;
    /**
     * Written only by applyState's snapshot branch; the other branches dereference it without a
     * null check.
     */
    public WifiConfigStore                    savedState;

    /* ---------- state ---------- */

    public final AtomicBoolean                dispatching = new AtomicBoolean(false);
    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during a
     * notification do not disturb the loop.
     */
    public final CopyOnWriteArrayList         listeners   = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList         callbacks   = new CopyOnWriteArrayList();

    public int                                mode           = 1;
    public int                                phase          = 1;
    /**
     * Starting values are mode 1, phase 1, requested 2 and current 6; resetState returns requested
     * and current to 2 and 6.
     */
    public int                                requestedState = 2;
    public int                                currentState   = 6;
    /**
     * Value waiting for flushPending; 0 means there is nothing to dispatch.
     */
    public int                                pending;

    /* ---------- lifecycle ---------- */

    public WifiHotspotController(Context context, ActionHandler eventSink,
                                 String channelId, int priority, boolean verbose) {
        this.context    = context;
        this.eventSink  = eventSink;
        this.spoofedCountry = false;
        this.firstRun       = true;
        this.restoreCountry = false;
        this.receiver   = new WifiScanHandler(this);
        this.shutdownHandler = new ActionHandler(29, this);
        // The session is configured with priority and channelId before manager receives it, and
        // manager.sessionId copies session.mode at this point only.
        HotspotSession session = new HotspotSession(1, this);
        session.configure(priority, channelId);
        this.session    = session;
        this.verbose    = verbose;
        this.manager    = new SettingsHolder(context);
        this.manager.session = this.session;
        this.manager.sessionId = this.session.mode;
        this.manager.callback = null;
        // receiver is subscribed to manager's scan results here and removed only in applyState's
        // teardown branch.
        this.manager.scanListeners.add(this.receiver);

        Context app = context;
        // A MaintenanceTask with code 6 is posted on each construction.
        TaskExecutor.postRunnable(new MaintenanceTask(6, app));
    }

    /* ---------- public entry points ---------- */

    public final boolean start(DeviceInfo2 config, String channelId, boolean silent) {
        // Set true before transition, which then sets it again from newMode == 1. Here newMode is
        // 1, so it stays true unless the request is dropped early.
        ToastUtil.enabled = true;
        MenuHelper.connectDevice = config;
        boolean ok = transition(config, channelId, silent, 1);
        // transition returns false only when manager.connect does, and that case is reported as
        // notifyListeners(2, 1, false).
        if (!ok) {
            notifyListeners(2, 1, false);
        }
        return ok;
    }

    /* ---------- state machine ---------- */

    public final boolean transition(DeviceInfo2 config, String channelId, boolean silent, int newMode) {
        // cur holds the last requested mode, and target holds the current state.
        int cur = getRequestedState();
        int target = getState();
        // Devices are compared by address only, and config must be non-null whenever currentConfig
        // is set.
        boolean sameDevice = currentConfig != null
                && currentConfig.address.equals(config.address);

        // While mode 1 is requested, any other request is dropped and reported as success without
        // touching state. For example, cur 1 with newMode 2 returns true at once.
        if (cur == 1 && newMode != 1) {
            return true;
        }

        synchronized (this) {
            this.requestedState = newMode;
        }
        // Tracks whether the latest accepted request is mode 1; requests dropped above leave it
        // unchanged.
        ToastUtil.enabled = (newMode == 1);

        // Current state 4 with the same address stops the hotspot and saves through MenuHelper
        // instead of connecting again.
        if (target == 4 && sameDevice) {
            phase = 2;
            stopHotspot();
            MenuHelper.save(context, true, System.currentTimeMillis(), null);
            return true;
        }

        int s = getState();
        // Connects unless the state is 1 to 4, newMode is not 1 and the device is the same; that
        // case returns true with only requestedState changed. For example, state 3, newMode 2 and
        // the same address do nothing more.
        if ((s != 2 && s != 1 && s != 4 && s != 3)
                || newMode == 1 || !sameDevice) {
            boolean match = target == 2;
            boolean sender = manager.getMode() == 2
                    && manager.getState() == 4;

            // State 2 with manager in mode 2 and state 4, the same device and newMode 1 moves to
            // state 4 and stops the hotspot instead of reconnecting, also setting
            // ToastUtil.pending.
            if (match && sender && sameDevice && newMode == 1) {
                setState(4);
                phase = 2;
                stopHotspot();
                ToastUtil.pending = true;
                MenuHelper.save(context, true, System.currentTimeMillis(), null);
                return true;
            }

            // currentConfig is replaced before connecting so that the next sameDevice check
            // compares against this device. The state becomes 3 for newMode 1 and 1 otherwise.
            currentConfig = config;
            setState(newMode == 1 ? 3 : 1);
            return manager.connect(config, channelId, silent);
        }
        return true;
    }

    /**
     * Runs the exit step for from and then the entry step for to, each chosen by
     * StringUtils.toMode; modes without a case do nothing.
     */
    public final void applyState(int from, int to) {
        switch (StringUtils.toMode(from)) {
            case 0: {
                // snapshot the current Wi-Fi / AP / Bluetooth state so it can be restored later
                Context context = this.context;
                WifiConfigStore.prepare(context);
                WifiConfigStore state = new WifiConfigStore(1);
                state.type = 1;
                state.networkId = -1;
                state.apEnabled = false;
                state.hotspotOn = false;
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService("wifi");
                // type starts at 1, becomes 2 when Wi-Fi is on, and becomes 3 when the helper
                // reports enabled, so 3 overrides 2. Teardown branches on this value.
                if (wifi.isWifiEnabled()) {
                    state.type = 2;
                    // networkId is kept only when Wi-Fi is on; the -1 default makes teardown skip
                    // re-enabling a network.
                    state.networkId = wifi.getConnectionInfo().getNetworkId();
                }
                if (WifiHelper.isAvailable()) {
                    WifiHelper helper = new WifiHelper(wifi);
                    state.config = helper.getApConfig();
                    if (helper.isEnabled()) {
                        state.type = 3;
                    }
                }
                // Records whether a HotspotManager2 hotspot was already active, so that teardown
                // stops only one that was not.
                state.hotspotOn = HotspotManager2.isReady() && HotspotManager2.getInstance().isActive();
                savedState = state;
                try {
                    // Any Throwable while reading the Bluetooth state is dropped, so the rest of
                    // the snapshot still completes.
                    if (HotspotManager2.isBluetoothReady()) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            boolean enabled = adapter.isEnabled();
                            String name = adapter.getName();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("status", enabled);
                                object.put("name", name);
                            } catch (Exception ignored) {
                            }
                            BluetoothPrefs.save(object.toString());
                        }
                    }
                } catch (Throwable ignored) {
                }
                // The AP config is copied field by field into JSON under user_config in the
                // SsidHistory store. Every field read is inside the try, so a null config or any
                // failure skips the write silently.
                WifiConfiguration config = (WifiConfiguration) savedState.config;
                PrefStore history = new PrefStore(context, "SsidHistory");
                JSONObject object = new JSONObject();
                try {
                    object.put("SSID", config.SSID);
                    if (!TextUtils.isEmpty(config.BSSID)) {
                        object.put("BSSID", config.BSSID);
                    }
                    object.put("allowedAuthAlgorithms",
                            WifiConfigStore.bitsToJson(config.allowedAuthAlgorithms, new int[]{2, 0, 1}));
                    object.put("allowedGroupCiphers",
                            WifiConfigStore.bitsToJson(config.allowedGroupCiphers, new int[]{3, 2, 1, 0}));
                    object.put("allowedKeyManagement",
                            WifiConfigStore.bitsToJson(config.allowedKeyManagement, new int[]{3, 0, 2, 1, 4}));
                    object.put("allowedPairwiseCiphers",
                            WifiConfigStore.bitsToJson(config.allowedPairwiseCiphers, new int[]{2, 0, 1}));
                    object.put("allowedProtocols",
                            WifiConfigStore.bitsToJson(config.allowedProtocols, new int[]{1, 0}));
                    object.put("hiddenSSID", config.hiddenSSID);
                    if (!TextUtils.isEmpty(config.preSharedKey)) {
                        object.put("preSharedKey", config.preSharedKey);
                    }
                    object.put("priority", config.priority);
                    object.put("status", config.status);
                    object.put("wepKeys", new JSONArray(Arrays.asList(config.wepKeys)));
                    object.put("wepTxKeyIndex", config.wepTxKeyIndex);
                    history.putString("user_config", object.toString());
                } catch (Exception ignored) {
                }
                break;
            }

            // Detaches shutdownHandler from HotspotManager2 before disabling the AP side and
            // releasing manager, then reports notifyListeners(2, 0, false).
            case 2:
                HotspotManager2.getInstance().listener = null;
                manager.setApEnabled(false);
                manager.release();
                notifyListeners(2, 0, false);
                break;

            case 3:
                restoreCountrySettings();
                // apEnabled is marked true so that teardown later compares and, if needed,
                // re-applies the saved AP config.
                savedState.apEnabled = true;
                manager.connectModel.tryConnect((WifiConfiguration) savedState.config, false);
                break;
        }

        int mode2 = StringUtils.toMode(to);
        switch (mode2) {
            // On a us SIM, the setting is turned on if it was off, and restoreCountry records
            // this. Elsewhere, with verbose set and ActivityHolder.value not 5, it is turned off
            // and spoofedCountry keeps setSpoofed's result. restoreCountrySettings reverses
            // whichever of these happened.
            case 3: {
                Context context = this.context;
                TelephonyManager tel = (TelephonyManager) context.getApplicationContext()
                        .getSystemService("phone");
                String iso = tel.getSimCountryIso();
                if (iso != null && iso.equalsIgnoreCase("us")) {
                    if (!DateUtils.isSpoofed(context)) {
                        restoreCountry = true;
                        DateUtils.setSpoofed(context, true);
                    }
                } else if (verbose && ActivityHolder.value != 5 && DateUtils.isSpoofed(context)) {
                    spoofedCountry = DateUtils.setSpoofed(context, false);
                }

                setState(6);
                savedState.apEnabled = true;
                // A false result from tryConnect with the saved config and true is reported as
                // notifyListeners(3, 1, false); the state is already 6 either way.
                boolean armed = manager.connectModel.tryConnect((WifiConfiguration) savedState.config, true);

                if (!armed) {
                    notifyListeners(3, 1, false);
                }
                break;
            }

            case 2:
                resetState();
                manager.setApEnabled(true);
                HotspotManager2.getInstance().listener = shutdownHandler;
                // A copy of the cached scan results is handed to receiver at once, so later cache
                // changes do not alter the list it processes.
                ArrayList snapshot = new ArrayList(manager.scanCache.results.values());
                receiver.onScanResults(snapshot);
                break;

            // Shuts manager down first, then restores the radios from savedState: Wi-Fi off if
            // needed, AP config reset or re-applied, the saved mode restored, an extra hotspot
            // stopped, stores and country settings restored, and finally Wi-Fi forced back on.
            case 0: {
                HotspotManager2.getInstance().listener = null;

                manager.scanListeners.remove(receiver);
                manager.detach();
                manager.executor.shutdownNow();
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so a repeated teardown continues past this point.
                try {
                    manager.context.unregisterReceiver(manager.receiverCallback);
                } catch (Exception ignored) {
                }

                manager.reset();
                manager.scanListeners.clear();

                Context context = this.context;
                WifiConfigStore.prepare(context);
                WifiConfigStore saved = savedState;
                WifiManager wm = (WifiManager) context.getApplicationContext()
                        .getSystemService("wifi");
                WifiHelper wh = WifiHelper.isAvailable() ? new WifiHelper(wm) : null;

                int targetMode = saved.type;
                // Wi-Fi is switched off when the snapshot had it off (type 1) or the AP on (type
                // 3); type 2 leaves Wi-Fi as it is.
                if ((1 == targetMode || 3 == targetMode)
                        && wm.isWifiEnabled()) {
                    WifiConfigStore.setWifiEnabled(wm, false);
                }

                if (wh != null) {
                    if (wh.isEnabled()) {
                        wh.applyConfig(null, false);
                    }
                    if (saved.apEnabled) {
                        // re-apply the saved AP config when it cannot be checked or no longer matches
                        HashMap methods = WifiHelper.methods;
                        boolean needCycle = !methods.containsKey("setWifiApConfiguration")
                                && !methods.containsKey("setWifiApConfig");
                        if (!needCycle) {
                            WifiConfiguration cfg = (WifiConfiguration) saved.config;
                            needCycle = !wh.matches(cfg);
                        }
                        if (needCycle && 3 != saved.type) {
                            WifiConfigStore.setWifiEnabled(wm, false);
                            wh.applyConfig((WifiConfiguration) saved.config, true);
                            wh.applyConfig((WifiConfiguration) saved.config, false);
                        }
                    }
                }

                switch (StringUtils.toMode(saved.type)) {
                    case 2:
                        if (wh != null) {
                            wh.applyConfig((WifiConfiguration) saved.config, true);
                        }
                        break;
                    case 1:
                        // Clears the AP config and re-enables Wi-Fi only if Wi-Fi is not already
                        // enabled, then rejoins the saved network.
                        if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                            if (wh != null) {
                                wh.applyConfig(null, false);
                            }
                            WifiConfigStore.setWifiEnabled(wm, true);
                        }
                        WifiInfo ci = wm.getConnectionInfo();
                        // For example, saved networkId 5 while connected to network 7 calls
                        // enableNetwork(5, true); a saved networkId of -1 skips the call.
                        if (saved.networkId >= 0
                                && (ci == null || ci.getNetworkId() != saved.networkId)) {
                            wm.enableNetwork(saved.networkId, true);
                        }
                        break;
                }

                // A hotspot that was already on at snapshot time is left running; only one started
                // since then is stopped.
                if (!saved.hotspotOn
                        && HotspotManager2.isReady()
                        && HotspotManager2.getInstance().isActive()) {
                    HotspotManager2.getInstance().stop();
                }

                WifiConfigStore.restore(context);
                restoreCountrySettings();
                WifiConfigStore.prepare(context);
                saved = savedState;
                WifiManager wm2 = (WifiManager) context.getApplicationContext()
                        .getSystemService("wifi");
                if (wm2 != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    // On API 24 and above this block always runs; below that, only when Wi-Fi is
                    // not enabled. From API 26 it waits 500 ms after clearing the AP config before
                    // checking the Wi-Fi state again.
                    if (sdk >= Build.VERSION_CODES.N
                            || wm2.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                        WifiHelper wh2 = WifiHelper.isAvailable() ? new WifiHelper(wm2) : null;
                        if (wh2 != null) {
                            wh2.applyConfig(null, false);
                        }
                        if (sdk >= Build.VERSION_CODES.O) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        if (wm2.getWifiState() != WifiManager.WIFI_STATE_ENABLED
                                && !WifiConfigStore.setWifiEnabled(wm2, true)
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // apps may no longer toggle Wi-Fi; open the system panel instead
                            context.startActivity(new Intent("android.settings.panel.action.WIFI"));
                        }
                    }
                    WifiInfo ci2 = wm2.getConnectionInfo();
                    if (saved.networkId >= 0
                            && (ci2 == null || ci2.getNetworkId() != saved.networkId)) {
                        wm2.enableNetwork(saved.networkId, true);
                    }
                }

                manager.release();
                break;
            }
        }
    }

    /**
     * Every access to mode, requestedState, currentState and pending after construction goes
     * through this object's monitor.
     */
    public final synchronized int getRequestedState() {
        return requestedState;
    }

    public final synchronized int getState() {
        return currentState;
    }

    public final synchronized int getMode() {
        return mode;
    }

    /**
     * eventSink gets (from, haveTarget) first, with exceptions dropped. Then mode 2 of from resets
     * each listener's P2P controller when P2P is unavailable, and mode 1 forwards (target,
     * haveTarget). A listener that throws does not stop the others.
     */
    public final void notifyListeners(int from, int target, boolean haveTarget) {
        try {
            eventSink.onConnectionChanged(from, haveTarget);
        } catch (Exception ignored) {
        }

        switch (StringUtils.toMode(from)) {
            case 2:
                for (Object o : listeners) {
                    ScanCallback tc = (ScanCallback) o;
                    try {
                        WifiP2pDiscoveryController controller = tc.controller;
                        if (!controller.isWifiP2pAvailable()) {
                            controller.resetTimer();
                            // haveTarget selects 3 and otherwise 1, for both state and lastState.
                            int next = haveTarget ? 3 : 1;
                            controller.state = next;
                            controller.lastState = haveTarget ? 3 : 1;
                            controller.notifyListeners(
                                    next,
                                    false);
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 1:
                for (Object o : listeners) {
                    ScanCallback tc = (ScanCallback) o;
                    try {
                        tc.onStatusChanged(target, haveTarget);
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }

    public final void stopHotspot() {
        // The AP side is switched off only in state 4, but listeners are notified in every case.
        if (4 == getState()) {
            manager.setApEnabled(false);
        }
        notifyListeners(2, 0, true);
    }

    public final void flushPending() {
        // Once a task is posted, dispatching stays true as far as this class is concerned, so
        // later flushes return at once until something clears it. It is cleared here only when
        // nothing was pending.
        if (!dispatching.compareAndSet(false, true)) {
            return;
        }
        int value;
        int currentMode;
        // pending is read and zeroed in one locked step together with mode, so a value set
        // concurrently is either taken now or left for a later flush.
        synchronized (this) {
            value = pending;
            currentMode = mode;
            pending = 0;
        }
        if (value == 0) {
            dispatching.set(false);
            return;
        }
        TaskExecutor.postRunnable(new LoadTask2(this, currentMode, value));
    }

    public final synchronized void resetState() {
        requestedState = 2;
        currentState = 6;
    }

    public final synchronized void setState(int s) {
        this.currentState = s;
    }

    /**
     * Overwrites rather than adds: while a flush is in flight, a newer value replaces any earlier
     * one that was still waiting.
     */
    public final void setPending(int to) {
        synchronized (this) {
            pending = to;
        }
        flushPending();
    }

    /**
     * On a us SIM it only undoes restoreCountry, turning the setting off; elsewhere it only undoes
     * spoofedCountry, turning the setting back on. Each flag is cleared before acting, so a second
     * call does nothing.
     */
    public final void restoreCountrySettings() {
        Context context = this.context;
        TelephonyManager tel = (TelephonyManager) context.getApplicationContext()
                .getSystemService("phone");
        String iso = tel.getSimCountryIso();
        if (iso != null && iso.equalsIgnoreCase("us")) {
            if (restoreCountry) {
                restoreCountry = false;
                DateUtils.setSpoofed(context, false);
            }
            return;
        }
        if (!spoofedCountry) return;

        spoofedCountry = false;
        if (!DateUtils.isSpoofed(context)) {
            DateUtils.setSpoofed(context, true);
        }
    }

}
