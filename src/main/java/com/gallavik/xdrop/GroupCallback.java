package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Answer to a Wi-Fi Direct group creation of owner: a failure goes to a BackgroundTask (kind 2),
 * which retries a few times and reports; success ends the retries.
 */
public final class GroupCallback implements WifiP2pManager.ActionListener {
    public final P2pController owner;

    public GroupCallback(P2pController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.retryCount.set(0);
        TaskExecutor.submitToFixedPool(new CreateGroupReport("", true));
    }

    @Override
    public void onFailure(int reason) {
        TaskExecutor.submitToFixedPool(new BackgroundTask(reason, 2, this));
    }
}
