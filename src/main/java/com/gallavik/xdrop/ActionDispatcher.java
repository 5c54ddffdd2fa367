/*
 * Carries a SharePeerController, a PeerInfo2 and a kind, and on dispatch posts one pooled task for
 * the given item. Kind 0 posts a PeerTask, kind 1 a ScanTask with flag 1, and every other kind a
 * ScanTask with flag 0.
 */
package com.gallavik.xdrop;

public final class ActionDispatcher {

    public final int kind;
    public final Object owner;
    public final Object callback;

    public ActionDispatcher(Object controller, Object data, int kind) {
        this.kind = kind;
        this.owner = controller;
        this.callback = data;
    }

    public final void dispatch(ItemContainer item) {
        switch (kind) {
            case 0: {
                final SharePeerController ctrl = (SharePeerController) owner;
                // A null item posts nothing. Owner and callback are cast on every call, so they
                // must be a SharePeerController and a PeerInfo2.
                if (item != null) {
                    TaskExecutor.postWithPoolNow(new PeerTask(ctrl, item,
                            (PeerInfo2) callback));
                }
                break;
            }
            case 1: {
                final SharePeerController ctrl = (SharePeerController) owner;
                if (item != null) {
                    TaskExecutor.postWithPoolNow(new ScanTask(ctrl, item,
                            (PeerInfo2) callback, 1));
                }
                break;
            }
            default: {
                final SharePeerController ctrl = (SharePeerController) owner;
                if (item != null) {
                    TaskExecutor.postWithPoolNow(new ScanTask(ctrl, item,
                            (PeerInfo2) callback, 0));
                }
                break;
            }
        }
    }
}
