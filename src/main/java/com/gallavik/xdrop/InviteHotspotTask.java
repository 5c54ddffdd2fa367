/*
 * Runs one of two hotspot actions for an invite screen, picked by step. Step 0 sets things up: it
 * may replace the SSID, saves the service's current mode into the activity, switches the mode to
 * 5, then registers the activity's callback on the service's hotspot manager and starts it. Any
 * other step stops and restarts the manager that step 0 stored, so it does nothing until that
 * setup has run.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.invite.InviteHotspotActivity;
import com.gallavik.xdrop.service.TranService;

public final class InviteHotspotTask extends BaseTask2 {

    public final int step;
    public final InviteHotspotActivity activity;

    public InviteHotspotTask(InviteHotspotActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        InviteHotspotActivity activity = this.activity;
        switch (step) {
            case 0:
                // On a restricted device, or where Wi-Fi support is missing, a newly generated
                // SSID is written to both the shared config and the activity.
                if (DeviceCompat.isRestricted() || !WifiCompat.isSupported()) {
                    HotspotConfig.ssid = activity.ssid = NetworkNames.generateSsid();
                }
                // The mode read here is kept in transId before setMode overwrites it.
                activity.transId = ((TranService) activity.service).getMode();
                ((TranService) activity.service).setMode(5);
                activity.hotspotManager = ((TranService) activity.service).getHelper();
                activity.hotspotManager.addCallback(activity.managerCallback);
                activity.hotspotManager.start(true);
                break;
            default:
                // Restart the hotspot after a short pause
                HotspotManager hotspotManager = activity.hotspotManager;
                if (hotspotManager != null) {
                    hotspotManager.stop();
                    try {
                        // The one-second pause separates stop from start; an interrupt is
                        // swallowed and the restart still happens.
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                    activity.hotspotManager.start(true);
                    break;
                }
                break;
        }
    }
}
