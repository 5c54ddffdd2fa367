/*
 * Works as a BaseTask2 over a ScanPresenter, switching once on mode in run. Mode 0 reads the
 * hotspot state pair and the owner's found devices to set firstRun on the service's
 * WifiHotspotController. Other modes call onConnectResult(false) on the owner. Mode 0 does nothing
 * when the owner has no service.
 */
package com.gallavik.xdrop;

import android.util.Pair;

import com.gallavik.xdrop.service.TranService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs one of two jobs chosen by mode. Mode 0 recomputes the hotspot controller's firstRun flag. Any
 * other mode gives up the scan page's pending connect.
 */
public final class DeviceStateTask extends BaseTask2 {
    public final ScanPresenter owner;
    public final int mode;

    public DeviceStateTask(ScanPresenter host, int mode) {
        this.mode = mode;
        this.owner = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ScanPresenter host = this.owner;
                // A non-null service is cast to TranService below, so it must be of that type or
                // the cast throws.
                Object l = host.service;
                if (l != null) {
                    // Both pair values are unboxed to boolean, so neither may be null.
                    Pair p = HashUtils.getHotspotState(AppContext.context);
                    boolean state = (boolean) p.first;
                    boolean connect = (boolean) p.second;
                    // firstRun can become true only when both flags are false. If either flag is
                    // set, the else branch clears it.
                    if (!state && !connect) {
                        // Copies the map's values, so the scan below walks a snapshot rather than
                        // the live map.
                        ArrayList devices = new ArrayList<>(host.found.values());
                        // With no devices found, firstRun is cleared.
                        if (devices.isEmpty()) {
                            WifiHotspotController control = ((TranService) l).transService;
                            // In every branch, firstRun is left untouched when the service holds
                            // no controller.
                            if (control != null) {
                                control.firstRun = false;
                                break;
                            }
                            break;
                        } else {
                            // First run only while no device is in state 2
                            boolean first = true;
                            // Stops at the first device in state 2. Example: states [1, 2, 0] set
                            // first to false at the second element, while [1, 0] leave it true.
                            Iterator iterator = devices.iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    break;
                                } else if (((DeviceInfo2) iterator.next()).state == 2) {
                                    first = false;
                                    break;
                                }
                            }
                            WifiHotspotController control2 = ((TranService) l).transService;
                            if (control2 != null) {
                                control2.firstRun = first;
                                break;
                            }
                            break;
                        }
                    } else {
                        WifiHotspotController control3 = ((TranService) l).transService;
                        if (control3 != null) {
                            control3.firstRun = false;
                            break;
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
            // Every path in case 0 ends in break, so mode 0 never falls through into this branch.
            default: {
                ScanPresenter host2 = this.owner;
                // The pending connect is given up: its rocket closes and scanning starts again.
                host2.onConnectResult(false);
                break;
            }
        }
    }
}
