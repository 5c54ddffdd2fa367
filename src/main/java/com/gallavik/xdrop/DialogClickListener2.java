/*
 * Handles a button click on a user request dialog. Both branches cancel the dialog's timeout,
 * dismiss it and clear its pending user. The action code picks what happens to that user. With
 * action 0 the listener removes the user from the page's pending list, posts a RejectUserTask,
 * records the user id and starts a PendingPeerTask for the next pending peer. Any other action
 * only calls removeUser on the dialog.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.view.View;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.found.dialog.UserRequestDialog;

import java.util.ArrayList;

public final class DialogClickListener2 implements View.OnClickListener {

    public final UserRequestDialog dialog;
    /**
     * 0 selects the first branch. Every other value falls to the default branch.
     */
    public final int action;

    public DialogClickListener2(UserRequestDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch(action) {
            case 0: {
                Handler handler = UserRequestDialog.handler;
                // The timeout is cancelled before anything else, so it cannot fire again for a
                // request the user has already answered.
                handler.removeCallbacks(this.dialog.timeoutTask);
                this.dialog.dismissSafely();
                PeerInfo2 peer = this.dialog.pendingUser;
                // Action 0: drop the peer from the pending list, post a RejectUserTask accepting its user id,
                // record the id, then show the next pending peer.
                if(peer != null) {
                    ActionHandler presenter = this.dialog.presenter;
                    if(presenter != null) {
                        // The presenter's target must be a PendingPeerTask, or this cast throws.
                        PendingPeerTask task = (PendingPeerTask) presenter.target;
                        task.page.listeners.remove(peer);

                        HotspotSharePage fragment = task.page;
                        TranService transService = (TranService) fragment.service;
                        String userId = peer.userId;
                        MessageRegistry server = transService.messageRegistry;
                        TaskExecutor.postTaskNow(new RejectUserTask(server, userId, true));

                        fragment.items.add(peer.userId);
                        ArrayList listeners = fragment.listeners;
                        // The next peer is read after the current one has been removed, so index 0
                        // is a different peer. When the list is empty, no follow-up task starts.
                        if(listeners.size() > 0) {
                            PeerInfo2 nextPeer = (PeerInfo2) listeners.get(0);

                            TaskExecutor.execute(new PendingPeerTask(fragment, nextPeer, 0));
                        }
                    }
                }
                // The pending user is cleared on every path, including when no peer or no
                // presenter was set.
                this.dialog.pendingUser = null;
                break;
            }
            default: {
                Handler handler = UserRequestDialog.handler;
                handler.removeCallbacks(this.dialog.timeoutTask);
                this.dialog.dismissSafely();
                PeerInfo2 peer = this.dialog.pendingUser;
                if(peer != null) {
                    this.dialog.removeUser(peer);
                }
                this.dialog.pendingUser = null;
                break;
            }
        }
    }
}
