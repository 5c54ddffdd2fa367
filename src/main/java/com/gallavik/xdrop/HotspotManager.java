package com.gallavik.xdrop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.gallavik.xdrop.service.TranService;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receiver's hotspot session. Held by TranService (getHelper): start() asks the service's
 * hotspot controller for a hotspot (a local-only hotspot through RemoteApService, or the legacy
 * AP) and listens for "ap_changed"; getDevice() is this phone as the other phone must see it
 * (session id, name, SSID, password, address and port); listeners (ResultCallback, or another
 * HotspotManager used as a listener) hear each change: onItemChanged(state, ok) with state 1
 * started, 2 stopped, 3 failed.
 *
 * <p>A screen can also use one as a plain listener token (TransActivity.hotspotListener); then
 * owner and activity are that screen.
 */
public final class HotspotManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_FAILED = 3;

    public final Object owner;
    public final TransportService service;
    public final Activity activity;
    public final Context context;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public volatile int state = STATE_IDLE;
    public String ssid;
    public String password;
    public String failReason;
    private DeviceInfo2 device;
    private boolean receiverRegistered;
    private boolean started;

    private final BroadcastReceiver apReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent != null && "ap_changed".equals(intent.getAction())) {
                onApChanged(intent.getIntExtra("state", STATE_FAILED), intent.getStringExtra("ssid"),
                        intent.getStringExtra("pwd"), intent.getStringExtra("fail_reason"));
            }
        }
    };

    public HotspotManager(Object owner) {
        this.owner = owner;
        this.service = owner instanceof TransportService ? (TransportService) owner : null;
        this.activity = owner instanceof Activity ? (Activity) owner : null;
        this.context = owner instanceof Context && !(owner instanceof Activity) ? ((Context) owner).getApplicationContext() : AppContext.context;
    }

    private WifiHotspotController controller() {
        return owner instanceof TranService ? ((TranService) owner).transService : null;
    }

    // ---------------------------------------------------------------- listeners

    public void register(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void addCallback(Object listener) {
        register(listener);
    }

    public void removeListener(Object listener) {
        unregister(listener);
    }

    private void notifyListeners(int newState, boolean ok) {
        for (Object l : listeners) {
            try {
                if (l instanceof ResultCallback) {
                    ((ResultCallback) l).onItemChanged(newState, ok);
                } else if (l instanceof HotspotManager && l != this) {
                    ((HotspotManager) l).onHotspotChanged(this, newState, ok);
                }
            } catch (Exception ignored) {
                // one failing listener does not stop the others
            }
        }
    }

    /** As a listener token: mirrors the session's state. */
    public void onHotspotChanged(HotspotManager source, int newState, boolean ok) {
        this.state = newState;
        this.ssid = source.ssid;
        this.password = source.password;
        this.device = source.device;
    }

    // ---------------------------------------------------------------- hotspot

    /** Starts the hotspot; force restarts one already running. */
    public synchronized void start(boolean force) {
        if (started && !force && state == STATE_STARTED) {
            notifyListeners(STATE_STARTED, true);
            return;
        }
        started = true;
        failReason = null;
        if (!receiverRegistered && context != null) {
            IntentFilter filter = new IntentFilter("ap_changed");
            AndroidCompat.registerNotExported(context, apReceiver, filter);
            receiverRegistered = true;
        }
        WifiHotspotController controller = controller();
        boolean asked = false;
        if (controller != null) {
            controller.manager.setMode(3);
            asked = controller.manager.connectModel.tryConnect(null, true);
        }
        if (!asked) {
            onApChanged(STATE_FAILED, null, null, "unavailable");
        }
    }

    /** Stops the hotspot; the listeners stay. */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        WifiHotspotController controller = controller();
        if (controller != null) {
            controller.manager.connectModel.tryConnect(null, false);
        }
        onApChanged(STATE_STOPPED, null, null, null);
    }

    /** Stops the hotspot and forgets the listeners. */
    public synchronized void release() {
        stop();
        listeners.clear();
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                context.unregisterReceiver(apReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    public void shutdown() {
        release();
    }

    public final void onApChanged(int newState, String apSsid, String apPwd, String reason) {
        synchronized (this) {
            state = newState;
            if (newState == STATE_STARTED) {
                ssid = NetworkUtils.stripSsidQuotes(apSsid);
                password = apPwd;
                device = null;
            } else {
                failReason = reason;
                if (newState == STATE_STOPPED) {
                    ssid = null;
                    password = null;
                    device = null;
                }
            }
        }
        notifyListeners(newState, newState == STATE_STARTED);
    }

    /** The running hotspot's configuration, or null while none runs. */
    public WifiConfiguration getConfig() {
        if (state != STATE_STARTED || TextUtils.isEmpty(ssid)) {
            return null;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = password;
        return config;
    }

    /** The running hotspot's session (this phone as the other phone sees it), or null. */
    public DeviceInfo2 getActiveSession() {
        return state == STATE_STARTED ? getDevice() : null;
    }

    /**
     * This phone as the other phone must see it: type 1 (its own hotspot) with the hotspot's SSID
     * as its id, the password, and the address and port from the settings KEY_HOST_ADDRESS and
     * KEY_SERVER_PORT (without an address setting, the local IP). Before the hotspot runs the id
     * is a kept random session id.
     */
    public synchronized DeviceInfo2 getDevice() {
        if (device == null) {
            Preferences prefs = context != null ? new Preferences(context) : null;
            String id = ssid;
            if (TextUtils.isEmpty(id)) {
                id = prefs != null ? prefs.getString("KEY_SESSION_ID", "") : "";
                if (TextUtils.isEmpty(id)) {
                    id = randomSession();
                    if (prefs != null) {
                        prefs.putString("KEY_SESSION_ID", id);
                    }
                }
            }
            DeviceInfo2 d = new DeviceInfo2(id, UserSettings.getNickName(), UserSettings.getUserIcon());
            d.deviceName = d.name;
            d.ssid = ssid;
            d.password = password;
            d.type = 1;
            d.transport = "wifi";
            String address = prefs != null ? prefs.getString("KEY_HOST_ADDRESS", "") : "";
            d.address = TextUtils.isEmpty(address) ? NetworkUtils.getLocalIpAddress() : address;
            d.port = prefs != null ? prefs.getInt("KEY_SERVER_PORT", MessageRegistry.DEFAULT_SERVER_PORT)
                    : MessageRegistry.DEFAULT_SERVER_PORT;
            device = d;
        }
        return device;
    }

    private static String randomSession() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random r = new Random();
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
