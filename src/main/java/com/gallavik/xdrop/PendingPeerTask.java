package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.found.dialog.UserRequestDialog;

/**
 * Runs on the UI thread for a peer that asked to join the receiver's page. kind 0: asks the user
 * in UserRequestDialog (accepted or declined there, declined after 25 s). kind 1: an accepted peer
 * came online; the screen moves on to the session page (UiTask 20, as on the sending side).
 */
public final class PendingPeerTask extends ErrorCallback {
    public final HotspotSharePage page;
    /** The same page, under the name the dialog's decline path uses. */
    public final HotspotSharePage presenter;
    public final PeerInfo2 peer;
    public final int kind;

    public PendingPeerTask(HotspotSharePage page, PeerInfo2 peer, int kind) {
        this.page = page;
        this.presenter = page;
        this.peer = peer;
        this.kind = kind;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (page == null || page.activity == null || page.activity.isFinishing()) {
            return;
        }
        if (kind == 0) {
            UserRequestDialog dialog = new UserRequestDialog(page.activity);
            dialog.pendingUser = peer;
            dialog.presenter = new ActionHandler(0, this);
            dialog.showDialog(page.activity.getSupportFragmentManager(), "acceptuser");
        } else {
            TaskExecutor.execute(new UiTask(20, ((FoundFragment) page.host).callback));
        }
    }
}
