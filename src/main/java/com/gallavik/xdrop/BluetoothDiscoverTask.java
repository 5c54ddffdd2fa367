/*
 * Runs one step for the manager only while its state still matches: kind 0 restarts discovery in
 * state 2, and kind 1 advertises the manager's device in state 3; otherwise it does nothing.
 */
package com.gallavik.xdrop;

/** kind 0: starts another Bluetooth discovery round for the manager. */
public final class BluetoothDiscoverTask extends BaseTask {
    public final int kind;
    public final HotspotManager2 manager;

    public BluetoothDiscoverTask(int kind, HotspotManager2 manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void load() {
        if (kind == 0 && manager.state == 2) {
            manager.startDiscovery();
        } else if (kind == 1 && manager.state == 3) {
            manager.advertise(manager.device);
        }
    }
}
