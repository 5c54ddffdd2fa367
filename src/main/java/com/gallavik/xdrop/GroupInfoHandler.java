/*
 * Takes the Wi-Fi Direct group answer and keeps it on a WifiDirectManager owner.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

/** The group owner's group answer, handled off the main thread by WifiEventTask 9. */
public final class GroupInfoHandler implements WifiP2pManager.GroupInfoListener {
    public final WifiDirectHost owner;

    public GroupInfoHandler(WifiDirectHost owner) {
        this.owner = owner;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        if (owner instanceof WifiDirectManager) {
            ((WifiDirectManager) owner).groupInfo = group;
        }
        // A null group still overwrites groupInfo above, but it starts no task.
        if (group != null) {
            TaskExecutor.postRunnable(new WifiEventTask(this, group, 9));
        }
    }
}
