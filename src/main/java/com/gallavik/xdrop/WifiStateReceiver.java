/*
 * Routes each broadcast by the runtime type of the owner given at construction. A PermissionDlg
 * refreshes for any non-empty action. A TranService reacts only to CLOSE_SYSTEM_DIALOGS with
 * reason "homekey". A LocalBroadcastHelper reacts only to NETWORK_STATE_CHANGED_ACTION: the
 * connected SSID is worked out again and passed to every WifiChangeListener in its items list. The
 * helper's value field holds the SSID last reported, and it carries over between broadcasts.
 */
package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.dlg.PermissionDlg;

import java.util.List;

/**
 * One receiver class for three owners: the permission dialog (Wi-Fi, hotspot and Bluetooth state
 * changes refresh its checklist), the transfer service (the home key closing system dialogs) and
 * the Wi-Fi monitor (the connected SSID changed).
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    public final Object owner;

    public WifiStateReceiver(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A null intent or an empty action ends here, whatever the owner.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The action is not checked for this owner, so every broadcast this receiver gets asks for
        // an immediate refresh.
        if (owner instanceof PermissionDlg) {
            ((PermissionDlg) owner).scheduleRefresh(0L);
        } else if (owner instanceof TranService) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)
                    && TextUtils.equals(intent.getStringExtra("reason"), "homekey")) {
                Counters.initialized.set(true);
            }
        } else if (owner instanceof LocalBroadcastHelper) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                onNetworkStateChanged(context, intent, (LocalBroadcastHelper) owner);
            }
        }
    }

    private static void onNetworkStateChanged(Context context, Intent intent, LocalBroadcastHelper monitor) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // The SSID stays null unless the network is connected and the connection has a real
        // network id; -1 means none.
        String ssid = null;
        if (info != null && info.isConnected()) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo ci = wm == null ? null : wm.getConnectionInfo();
            if (ci != null && ci.getNetworkId() != -1) {
                ssid = SsidUtils.normalize(ci.getSSID());
            }
        }
        // The compare and the update happen together under the monitor's lock, so repeated
        // broadcasts for one SSID notify once. For example, value "Home" with new "Home" returns;
        // null followed by "Home" notifies.
        synchronized (monitor) {
            if (TextUtils.equals((String) monitor.value, ssid)) {
                return;
            }
            monitor.value = ssid;
        }
        // Listeners run outside the lock, and an exception from one is swallowed so the rest still
        // hear the change.
        if (monitor.items instanceof List) {
            for (Object o : (List) monitor.items) {
                if (o instanceof WifiChangeListener) {
                    try {
                        ((WifiChangeListener) o).onSsidChanged(ssid);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
