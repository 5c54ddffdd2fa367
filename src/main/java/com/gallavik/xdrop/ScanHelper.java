package com.gallavik.xdrop;

import androidx.fragment.app.FragmentActivity;

/**
 * The scan side's permission check: Wi-Fi on, location granted and on (and nearby-devices on
 * 33+). callback hears onSwitchChanged(true) when the checklist shows and (false) when all is set.
 */
public final class ScanHelper extends HotspotPresenter {
    public final FragmentActivity activity;

    public ScanHelper(FragmentActivity activity, LocalBroadcastHelper dlgManager) {
        super(activity, dlgManager, false);
        this.activity = activity;
        this.wifiMode = true;
    }

    /** The listener under the name the scan page uses. */
    public SwitchListener callback;

    /** Checks now; with showDialog false a missing item is only reported, no checklist shown. */
    public final void start(boolean showDialog) {
        if (this.listener == null) {
            this.listener = callback;
        }
        if (showDialog || isReady()) {
            start();
        } else {
            running = true;
            if (callback != null) {
                callback.onSwitchChanged(true);
            }
        }
    }

    /** Asks for the runtime permissions the scan needs, then shows the checklist. */
    public final void request() {
        if (this.listener == null) {
            this.listener = callback;
        }
        String[] perms = android.os.Build.VERSION.SDK_INT >= 33
                ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES"}
                : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        activity.requestPermissions(perms, REQUEST_CODE);
        start();
    }
}
