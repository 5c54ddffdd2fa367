/*
 * Runs on a timer and notifies the owning WifiP2pDiscoveryController. Mode 0 passes the
 * controller's current mode to notifyObservers; any other mode passes its current state to
 * notifyListeners, both with true. The controller's fields are read when the task fires, not when
 * it is created.
 */
package com.gallavik.xdrop;

import java.util.TimerTask;

public final class ScheduledToggleTask extends TimerTask {
    public final int mode;
    public final WifiP2pDiscoveryController owner;

    public ScheduledToggleTask(WifiP2pDiscoveryController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WifiP2pDiscoveryController controller = owner;
                controller.notifyObservers(controller.mode, true);
                break;
            }
            default: {
                WifiP2pDiscoveryController controller = owner;
                controller.notifyListeners(controller.state, true);
                break;
            }
        }
    }
}
