/*
 * Decides whether the connection can go ahead and, until it can, keeps the permission checklist up
 * and polls. start() sets running and calls check(). check() asks isReady() for the side chosen by
 * wifiMode. When ready, it removes the checklist. When not, it shows the checklist or refreshes it
 * and queues the poll, which calls check() again after POLL_MS. The fields dialog (non-null while
 * the checklist is held), running (gates resume() and the poll) and ready (the last result
 * reported) carry state between calls. onNext() routes one unmet item through fix() to a
 * permission request or a settings screen; stop() cancels the poll and removes the checklist.
 */
package com.gallavik.xdrop;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.gallavik.xdrop.trans.dlg.PermissionDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions and settings a connection needs and, while something is missing, shows
 * the permission checklist (PermissionDlg) in the page's dialog host. The listener hears
 * onSwitchChanged(true) when the checklist is shown and onSwitchChanged(false) once everything is
 * in place, so the page can go on (an ActionCallback listener hears onConfirm() then). The hotspot side (wifiMode false) needs the hotspot route; the
 * scan side (ScanHelper, wifiMode true) needs Wi-Fi and location.
 */
public class HotspotPresenter {
    /** Poll interval while the checklist is shown, so a setting changed elsewhere is noticed. */
    private static final long POLL_MS = 1000L;
    /**
     * Passed to requestPermissions, so the activity's permission result comes back with this code.
     */
    public static final int REQUEST_CODE = 0x4d;

    /**
     * When this is not an Activity, request() does nothing and open() launches settings screens in
     * a new task.
     */
    public final Context context;
    /**
     * When null, the checklist is still built and tracked in dialog but never shown or dismissed
     * through DlgManager.
     */
    public final LocalBroadcastHelper dlgHost;
    /** The hotspot side also advertises over Bluetooth. */
    public final boolean bluetooth;
    /**
     * Chooses the readiness check and is handed to each new PermissionDlg; a checklist already
     * shown keeps the mode it was built with.
     */
    public boolean wifiMode;
    /**
     * A SwitchListener hears onSwitchChanged(shown); an ActionCallback hears onConfirm() once
     * everything is in place.
     */
    public Object listener;
    /**
     * Non-null from showDialog() until hideDialog(); check() reads it to tell a first display from
     * a refresh.
     */
    public PermissionDlg dialog;
    /**
     * Set by start() and cleared by stop(); resume() and the poll do nothing while it is false.
     */
    public boolean running;
    /**
     * Last readiness reported, so repeated ready checks with no checklist up do not notify again.
     */
    public boolean ready;
    /**
     * Bound to the main looper, so the poll and the check() it calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // A poll that is already running when stop() or hideDialog() happens finds running
            // false or dialog null and does nothing.
            if (running && dialog != null) {
                check();
            }
        }
    };

    public HotspotPresenter(Context context, LocalBroadcastHelper dlgHost, boolean bluetooth) {
        this.context = context;
        this.dlgHost = dlgHost;
        this.bluetooth = bluetooth;
    }

    public Activity getActivity() {
        // A null result makes request() skip the permission prompt and makes open() add
        // FLAG_ACTIVITY_NEW_TASK.
        return context instanceof Activity ? (Activity) context : null;
    }

    /** True when everything this side needs is in place. */
    public boolean isReady() {
        // The scan side is judged by Wi-Fi state; the hotspot side passes the bluetooth flag so
        // that check can include Bluetooth.
        return wifiMode ? FileUtils.isWifiReady(context) : FileUtils.isBluetoothReady(context, bluetooth);
    }

    public void start() {
        // Set before check() so the poll that check() may queue is not ignored.
        running = true;
        check();
    }

    public void resume() {
        // Used after returning from a settings screen or permission prompt; does nothing unless
        // start() has been called and stop() has not.
        if (running) {
            check();
        }
    }

    public void stop() {
        running = false;
        // Cancels the queued poll; with running now false, a poll already running also does
        // nothing.
        handler.removeCallbacks(poll);
        hideDialog();
    }

    /** Shows or hides the checklist for the current state and tells the listener. */
    public final void check() {
        // Removes the queued poll so this check replaces it instead of adding another.
        handler.removeCallbacks(poll);
        boolean nowReady = isReady();
        if (nowReady) {
            // Read before hideDialog() clears the field.
            boolean wasShown = dialog != null;
            hideDialog();
            // Notifies on the first ready result after start or after a not-ready result, and
            // whenever a checklist was just removed; a second ready check with no checklist stays
            // silent.
            if (!ready || wasShown) {
                ready = true;
                notifyListener(false);
            }
        } else {
            // Not ready: the first time shows the checklist and reports true; after that it only
            // asks the shown checklist to redraw now. Either way the poll returns in POLL_MS to
            // catch changes made outside the app.
            ready = false;
            if (dialog == null) {
                showDialog();
                notifyListener(true);
            } else {
                dialog.scheduleRefresh(0L);
            }
            handler.postDelayed(poll, POLL_MS);
        }
    }

    private void notifyListener(boolean shown) {
        // Read once so the type test and the call use the same object; an ActionCallback hears
        // nothing when the checklist appears.
        Object l = listener;
        if (l instanceof SwitchListener) {
            ((SwitchListener) l).onSwitchChanged(shown);
        } else if (l instanceof ActionCallback && !shown) {
            ((ActionCallback) l).onConfirm();
        }
    }

    private void showDialog() {
        PermissionDlg dlg = new PermissionDlg(context, wifiMode, bluetooth);
        dlg.setPermissionPopupHelper(this);
        // Stored even when dlgHost is null, so later checks only refresh instead of rebuilding.
        this.dialog = dlg;
        if (dlgHost != null) {
            DlgManager.show(dlgHost, dlg);
        }
    }

    private void hideDialog() {
        PermissionDlg dlg = this.dialog;
        // Cleared first; the teardown below works on the local copy.
        this.dialog = null;
        if (dlg != null) {
            // Each unregistration has its own try, so a receiver or observer that was never
            // registered does not stop the other step or the dismissal.
            try {
                dlg.getContext().getApplicationContext().unregisterReceiver(dlg.wifiReceiver);
            } catch (Exception ignored) {
            }
            try {
                dlg.getContext().getContentResolver().unregisterContentObserver(dlg.settingsObserver);
            } catch (Exception ignored) {
            }
            if (dlgHost != null) {
                DlgManager.dismiss(dlgHost, dlg);
            }
        }
    }

    /** The checklist's Next button: fixes the first item that still needs the user. */
    public void onNext() {
        PermissionDlg dlg = this.dialog;
        // With no checklist up, Next only re-evaluates.
        if (dlg == null) {
            check();
            return;
        }
        List<PermissionState> states = new ArrayList<>();
        // The states are copied while the map's lock is held, so fix() and the activity launches
        // it causes run outside that lock.
        synchronized (dlg.resultMap) {
            for (Object o : dlg.resultMap.values()) {
                states.add((PermissionState) o);
            }
        }
        // Only the first item whose needsAction() is true is handled per press; it is marked with
        // code 3 before its fix starts.
        for (PermissionState state : states) {
            if (state.needsAction()) {
                state.code = 3;
                fix(state.event);
                break;
            }
        }
        // Redraws after half a second so the request or settings screen has time to take effect;
        // the poll is also queued.
        dlg.scheduleRefresh(500L);
        handler.postDelayed(poll, POLL_MS);
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String... permissions) {
        Activity a = getActivity();
        if (a != null) {
            a.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    private void open(Intent intent) {
        Activity a = getActivity();
        // A missing settings screen or a refused launch is ignored; the item stays unmet and the
        // poll keeps checking.
        try {
            if (a != null) {
                a.startActivity(intent);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }
    }

    private void fix(ProcessEvent event) {
        int sdk = Build.VERSION.SDK_INT;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        switch (event) {
            case VPN:
                open(new Intent(Settings.ACTION_VPN_SETTINGS));
                break;
            case LOCATION_APP:
                request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case LOCATION_SYSTEM:
                open(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case NEARBY_DEVICES:
                request("android.permission.NEARBY_WIFI_DEVICES");
                break;
            case OPEN_WIFI:
                // Below API 29 the app switches Wi-Fi itself; from 29 on it opens the system Wi-Fi
                // panel for the user instead.
                if (sdk < 29 && wm != null) {
                    wm.setWifiEnabled(true);
                } else {
                    open(new Intent(Settings.Panel.ACTION_WIFI));
                }
                break;
            case CLOSE_WIFI:
                if (sdk < 29 && wm != null) {
                    wm.setWifiEnabled(false);
                } else {
                    open(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case CLOSE_HOTSPOT:
                open(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            case OPEN_BT:
                // From API 31 Bluetooth needs these runtime permissions; while any is missing they
                // are requested, and the enable prompt comes on a later Next press.
                if (sdk >= 31 && !(granted("android.permission.BLUETOOTH_CONNECT")
                        && granted("android.permission.BLUETOOTH_SCAN")
                        && granted("android.permission.BLUETOOTH_ADVERTISE"))) {
                    request("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                            "android.permission.BLUETOOTH_ADVERTISE");
                } else {
                    open(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                }
                break;
            case WRITE_SETTINGS:
                // The package: URI opens this app's own page of the setting.
                open(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName())));
                break;
            case OVERLAY:
                open(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())));
                break;
            // Other events have no action here.
            default:
                break;
        }
    }

    /** An item of the checklist got a new code (LoadTask after enabling Bluetooth): redraws it. */
    public void setState(int code) {
        // Redraws the shown checklist at once; with no checklist nothing happens.
        PermissionDlg dlg = this.dialog;
        if (dlg != null) {
            dlg.scheduleRefresh(0L);
        }
    }
}
