/*
 * Turns Wi-Fi events into updates of a shared WifiHotspotController. Peer connection changes set
 * its phase, its state and the remote IP of its current config. Connection changes set the phase
 * and notify listeners. Scan results become device entries that replace the controller's callbacks
 * list and go to each scan listener. Below API 29, a scan can also start a transition to the
 * strongest eligible device.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WifiScanHandler {
    public final WifiHotspotController controller;

    public WifiScanHandler(WifiHotspotController controller) {
        this.controller = controller;
    }

    /**
     * Phase becomes 2 on connect and 1 on disconnect. A connect with no current config only
     * updates the phase. A connect while the requested state is 1 moves to state 4 and stops the
     * hotspot; any other connect moves to state 2.
     */
    public final void onPeerConnectionChanged(String address, boolean connected) {
        int notify = 1;
        byte phase;
        if (connected) {
            phase = 2;
        } else {
            phase = 1;
        }

        this.controller.phase = phase;
        DeviceInfo2 device = this.controller.currentConfig;
        if (connected) {
            if (device == null) {
                return;
            }

            device.remoteIp = address;
            if (this.controller.getRequestedState() == 1) {
                this.controller.setState(4);
                this.controller.stopHotspot();
            } else {
                this.controller.setState(2);
            }
        } else {
            if (device != null) {
                device.remoteIp = null;
            }

            // The state is sampled before resetState runs, so listeners hear of the disconnect
            // only when the state was 4 beforehand.
            if (this.controller.getState() != 4) {
                notify = 0;
            }

            this.controller.resetState();
            if (notify != 0) {
                this.controller.notifyListeners(2, 0, false);
            }
        }

    }

    /**
     * Builds a device for each scan result that can be matched. An SSID in the codec's format is
     * decoded; if that network is secured, the entry is kept only when the manager knows the SSID,
     * and it then takes the known ssid, password and name with connection type "bt". An SSID
     * outside the format is used only if secured and known to the manager; open ones are skipped.
     */
    public final void onScanResults(ArrayList results) {
        ArrayList devices = new ArrayList();
        ArrayList candidates = new ArrayList();
        Iterator iterator = results.iterator();

        while (iterator.hasNext()) {
            ScanResult result = (ScanResult) iterator.next();
            String ssid = result.SSID;
            DeviceInfo2 device;
            if (!SsidCodec.matches(SsidCodec.FORMAT, ssid)) {
                device = null;
                if (WifiProfile.securityTypeOf(result) != 0) {
                    device = HotspotManager2.getInstance().findBySsid(result.SSID);
                }
            } else {
                device = SsidCodec.decode(ssid);
                if (device != null && WifiProfile.securityTypeOf(result) != 0) {
                    DeviceInfo2 known = HotspotManager2.getInstance().findBySsid(result.SSID);
                    if (known != null) {
                        device.ssid = known.ssid;
                        device.password = known.password;
                        device.connectionType = "bt";
                        device.deviceName = known.deviceName;
                    } else {
                        device = null;
                    }
                }
            }

            if (device != null) {
                // A secured network whose device still has status 0 is given status 3.
                if (WifiProfile.securityTypeOf(result) != 0 && device.status == 0) {
                    device.status = 3;
                }

                device.transport = "wifi";
                devices.add(device);
                candidates.add(new Pair(device, result));
                if (this.controller.wifiMonitor != null) {
                    // The icon is looked up in the user table by the SSID's random part; a missing
                    // row or a database error leaves avatarData null.
                    String randomPart = SsidCodec.randomPart(ssid);
                    if (randomPart != null) {
                        CacheHolder cache = (CacheHolder) this.controller.wifiMonitor;
                        Cursor cursor = null;
                        String iconData = null;
                        try {
                            SQLiteDatabase database = cache.database = cache.getWritableDatabase();
                            String[] selectionArgs = new String[]{randomPart};
                            String[] columns = new String[]{"icon_data"};
                            Locale locale = Locale.US;
                            cursor = database.query("user", columns, "ssid_random = ?", selectionArgs, null, null, null);
                            if (cursor.moveToFirst()) {
                                iconData = cursor.getString(cursor.getColumnIndex("icon_data"));
                            }
                        } catch (SQLiteException e) {
                            // a failed lookup leaves the device without an icon
                        } finally {
                            DisplayUtils.closeCursorQuietly(cursor);
                        }
                        device.avatarData = iconData;
                    }
                }
            }
        }

        WifiHotspotController controller = this.controller;
        // The list is cleared and refilled, so it holds only the latest scan's devices.
        controller.callbacks.clear();
        this.controller.callbacks.addAll(devices);

        if (this.controller.getMode() == 3) {
            int state = this.controller.getState();
            // Auto-connect runs only in mode 3, on first run, below API 29, with at least one
            // device, and while the state is none of 1 to 4.
            if (state != 2 && state != 1 && state != 4 && state != 3 && this.controller.firstRun && devices.size() > 0 && Build.VERSION.SDK_INT < 29) {
                Pair strongest = null;
                Iterator pairs = candidates.iterator();

                while (pairs.hasNext()) {
                    Pair pair = (Pair) pairs.next();
                    DeviceInfo2 candidate = (DeviceInfo2) pair.first;
                    ScanResult scan = (ScanResult) pair.second;
                    // Only ANDROID devices compete, and the strict > keeps the earlier of two
                    // equally strong candidates.
                    if (candidate.getPlatform() == Platform.ANDROID && (strongest == null || scan.level > ((ScanResult) strongest.second).level)) {
                        strongest = pair;
                    }
                }

                DeviceInfo2 target;
                // The strongest candidate is skipped if it has status 3 and an empty password, and
                // no weaker one is tried. With levels -60 and -45, the -45 device wins; if it
                // lacks a needed password, nothing happens.
                if ((strongest == null || ((DeviceInfo2) strongest.first).status != 3 || !TextUtils.isEmpty(((DeviceInfo2) strongest.first).password)) && strongest != null) {
                    target = (DeviceInfo2) strongest.first;
                } else {
                    target = null;
                }

                if (target != null) {
                    this.controller.transition(target, target.password, true, 2);
                }
            }
        }

        // The listeners list is a CopyOnWriteArrayList, so iterating while listeners are added or
        // removed does not throw; each listener gets the same devices list.
        for (ScanCallback callback : (CopyOnWriteArrayList<ScanCallback>) this.controller.listeners) {
            try {
                callback.onScanResults(devices);
            } catch (Exception e) {
                // a failing listener must not stop the others
            }
        }
    }

    public final void onWifiConnectionChanged(boolean connected) {
        // From API 28 the local IP is refreshed. If it is empty, BackgroundTask(0) is queued unless
        // the preference flag is set.
        if (Build.VERSION.SDK_INT >= 28) {
            String address = NetworkUtils.getLocalIpAddress();
            if (!TextUtils.isEmpty(address)) {
                this.controller.session.localIp = address;
            } else {
                Context context = AppContext.context;
                if (!(new Preferences(context.getApplicationContext())).getBoolean("AnalyticsSH_GatewayEmptyOnP", false)) {
                    DelayedTaskUtils.submit(new BackgroundTask(0));
                }
            }
        }

        WifiHotspotController controller = this.controller;
        byte phase;
        // Phase 3 marks a Wi-Fi connection, distinct from the peer phase 2 set in
        // onPeerConnectionChanged; listeners receive the connected flag.
        if (connected) {
            phase = 3;
        } else {
            phase = 1;
        }

        controller.phase = phase;
        this.controller.notifyListeners(2, 0, connected);
    }
}
