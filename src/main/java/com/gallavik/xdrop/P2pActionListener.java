package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Result of a Wi-Fi Direct request, by kind: 1 a connect issued by a {@link WifiP2pHelper}. A
 * success waits for the connection broadcast; a failure ends the attempt (state 1) and tells the
 * helper's callback that it did not complete.
 */
public final class P2pActionListener implements WifiP2pManager.ActionListener {
    public final int kind;
    public final Object owner;

    public P2pActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // The connection itself is reported by the CONNECTION_STATE_CHANGE broadcast.
    }

    @Override
    public void onFailure(int reason) {
        if (kind == 1) {
            WifiP2pHelper helper = (WifiP2pHelper) owner;
            if (helper.state == 1) return;
            helper.state = 1;
            if (helper.callback != null) {
                helper.callback.propagateState(true);
            }
        }
    }
}
