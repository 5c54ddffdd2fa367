package com.gallavik.xdrop;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Bluetooth side channel of the hotspot: the receiver advertises its hotspot in its Bluetooth
 * name (state 3), the sender runs Bluetooth discovery and collects the names in the app's form
 * (state 2). State 1 is idle.
 *
 * <p>Name form: '1', a 4-char session id, the device name, '_', the SSID, '|', the password, '_',
 * a type digit and a flags digit (0-2). ShareFileName parses it: sender is the device name and
 * fileName is "ssid|password".
 */
public final class HotspotManager2 {

    private static HotspotManager2 instance;

    public final Context context;
    public final BluetoothAdapter btAdapter;
    public final MultiReceiver receiver;
    /** Found names by session id; read and written under its own lock. */
    public final HashMap<String, ShareFileName> devices = new HashMap<>();
    /** Re-advertises while in state 3, posted after discoverable mode was asked for. */
    public final BluetoothDiscoverTask discoveryTask;

    public volatile int state = 1;
    public DeviceInfo2 device;
    public String originalName;
    public int timeout;
    /** True when this manager switched the adapter on, so it switches it off again. */
    public boolean enabled;
    /** Told of each new phone found (when it is a DiscoveryListener); the hotspot controller parks its handler here. */
    public Object listener;
    private boolean registered;
    private long lastScan;

    private HotspotManager2(Context context) {
        this.context = context.getApplicationContext();
        this.btAdapter = BluetoothAdapter.getDefaultAdapter();
        this.receiver = new MultiReceiver(2, this);
        this.discoveryTask = new BluetoothDiscoverTask(1, this);
    }

    public static synchronized HotspotManager2 getInstance() {
        if (instance == null) {
            instance = new HotspotManager2(AppContext.context);
        }
        return instance;
    }

    /** True when the device has Bluetooth at all. */
    public static boolean isAvailable() {
        return AppContext.context != null && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** True once the manager exists, so its state can be asked without creating it. */
    public static synchronized boolean isReady() {
        return instance != null;
    }

    public static synchronized boolean isEnabled() {
        return instance != null && instance.btAdapter != null;
    }

    /** True when the adapter exists and this app may read and change it. */
    public static boolean isBluetoothReady() {
        return isAvailable() && isSdkCompatible();
    }

    /** Below API 31 Bluetooth needs no runtime permission; from 31 on BLUETOOTH_CONNECT is needed. */
    public static boolean isSdkCompatible() {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        Context ctx = AppContext.context;
        return ctx != null && ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String clean(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("_", "-").replace("|", "-").replaceAll("\\s", "");
    }

    /** The Bluetooth name that advertises the device's hotspot. */
    public static String nameOf(DeviceInfo2 device) {
        String session = device.getSessionId();
        if (session == null) {
            session = "";
        }
        // the last four letters or digits of the session id (for a hotspot, of its SSID)
        session = "0000" + session.replaceAll("[^0-9a-zA-Z]", "");
        session = session.substring(session.length() - 4);
        String name = clean(device.deviceName != null ? device.deviceName : device.name);
        if (name.isEmpty()) {
            name = "x";
        }
        int type = Math.max(0, Math.min(9, device.type));
        // The SSID and password may hold '_' (ShareFileName splits at the first and last one).
        return String.format(Locale.US, "1%s%s_%s|%s_%d0", session, name,
                device.ssid == null ? "" : device.ssid, device.password == null ? "" : device.password, type);
    }

    /** True while discovering or advertising. */
    public final boolean isActive() {
        return state != 1;
    }

    /** True while advertising a hotspot. */
    public final boolean isRunning() {
        return state == 3;
    }

    public final boolean isScanning() {
        return btAdapter != null && btAdapter.isDiscovering();
    }

    private synchronized void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
            filter.addAction("android.bluetooth.device.action.FOUND");
            AndroidCompat.registerExported(context, receiver, filter);
            registered = true;
        }
    }

    private synchronized void unregister() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    /** Turns the adapter on when needed; the state-change broadcast then continues the work. */
    private boolean ensureEnabled() {
        if (btAdapter == null) {
            return false;
        }
        if (btAdapter.isEnabled()) {
            return true;
        }
        try {
            if (btAdapter.enable()) {
                enabled = true;
            }
        } catch (SecurityException ignored) {
        }
        return false;
    }

    /** Starts a discovery round (state 2); an adapter switched off is switched on first. */
    public final void startDiscovery() {
        if (btAdapter == null) {
            return;
        }
        state = 2;
        register();
        try {
            if (ensureEnabled() && !btAdapter.isDiscovering()) {
                btAdapter.startDiscovery();
                lastScan = System.currentTimeMillis();
            }
        } catch (SecurityException ignored) {
        }
    }

    /** Another discovery round soon, at most one every 3 seconds. */
    public final void scheduleScan() {
        long wait = Math.max(0L, 3000L - (System.currentTimeMillis() - lastScan));
        TaskExecutor.executeDelayed(new BluetoothDiscoverTask(0, this), wait);
    }

    /** Sets the adapter name to the device's advertising name (state 3). */
    public final void advertise(DeviceInfo2 device) {
        if (device == null || btAdapter == null) {
            return;
        }
        this.device = device;
        state = 3;
        register();
        try {
            if (ensureEnabled()) {
                String name = nameOf(device);
                if (!TextUtils.equals(btAdapter.getName(), name)) {
                    btAdapter.setName(name);
                }
            }
        } catch (SecurityException ignored) {
        }
    }

    /** Saves nothing itself: HotspotSharePage stores originalName and timeout before this. */
    public final void startDiscoverable() {
        advertise(device);
        if (btAdapter == null) {
            return;
        }
        try {
            // SCAN_MODE_CONNECTABLE_DISCOVERABLE is 23; the hidden setter takes the mode and a
            // duration in seconds (0 means no end) on the releases that have it.
            ReflectUtils.invoke(btAdapter, "setScanMode", new Class[]{int.class, int.class}, new Object[]{23, 0});
        } catch (Throwable ignored) {
        }
    }

    /** Keeps the address of an earlier sighting of the same session, so it is announced once. */
    public final void merge(ShareFileName fileName) {
        ShareFileName previous = devices.get(fileName.sessionId);
        if (previous != null) {
            fileName.address = previous.address != null ? previous.address : previous.sessionId;
        }
    }

    /** The found device whose advertised hotspot has this SSID, with its password; null if none. */
    public final DeviceInfo2 findBySsid(String ssid) {
        String wanted = NetworkUtils.stripSsidQuotes(ssid);
        if (TextUtils.isEmpty(wanted)) {
            return null;
        }
        ArrayList<ShareFileName> found;
        synchronized (devices) {
            found = new ArrayList<>(devices.values());
        }
        for (ShareFileName f : found) {
            String part = f.fileName == null ? "" : f.fileName;
            int bar = part.lastIndexOf('|');
            String apSsid = bar < 0 ? part : part.substring(0, bar);
            if (TextUtils.equals(apSsid, wanted)) {
                DeviceInfo2 d = new DeviceInfo2(f.sessionId, f.sender, 0);
                d.ssid = apSsid;
                d.password = bar < 0 ? null : part.substring(bar + 1);
                d.connectionType = "bt";
                d.type = f.category;
                return d;
            }
        }
        return null;
    }

    /** Back to idle: discovery cancelled, found names dropped. */
    public final void reset() {
        state = 1;
        synchronized (devices) {
            devices.clear();
        }
        try {
            if (btAdapter != null && btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
        } catch (SecurityException ignored) {
        }
    }

    /** Stops discovering or advertising and puts the adapter's name and power back. */
    public final void stop() {
        boolean advertised = state == 3;
        reset();
        unregister();
        if (btAdapter == null) {
            return;
        }
        try {
            if (advertised && !TextUtils.isEmpty(originalName)) {
                btAdapter.setName(originalName);
            }
            if (enabled && Build.VERSION.SDK_INT < 31) {
                btAdapter.disable();
            }
        } catch (SecurityException ignored) {
        }
        enabled = false;
        device = null;
    }

    public final void release() {
        stop();
        listener = null;
    }
}
