package com.gallavik.xdrop;

import java.util.ArrayList;

import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;

/**
 * An action on one item of the session list, run off the main thread. Kind 0 cancels the item
 * (the peer hears of it, the other items go on); kind 1 tries a failed or cancelled item again:
 * a received one is downloaded anew, a sent one is offered to its peer again. Both need the
 * screen's engine; a retry also needs the peer online.
 */
public final class TransTask extends BaseTask2 {
    public final BaseTransFragment fragment;
    public final ChildItem item;
    public final int kind;

    public TransTask(BaseTransFragment fragment, ChildItem item, int kind) {
        this.fragment = fragment;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void execute() {
        BatchSender sender = fragment.engine();
        TransferItem transfer = item.transfer;
        if (sender == null || transfer == null) {
            return;
        }
        if (kind == 0) {
            if (transfer.isFinished()) {
                return;
            }
            ArrayList items = new ArrayList();
            items.add(transfer);
            sender.dispatch(transfer.direction, items);
            return;
        }
        if (transfer.state == ItemState.COMPLETED) {
            return;
        }
        if (!UserManager.isOnline(transfer.peerId)) {
            ToastUtil.showToast(R.string.share_session_request_user_offline, 1);
            return;
        }
        if (transfer.direction == TransferDirection.RECEIVE) {
            transfer.transferred = 0;
            sender.startDownload(transfer);
        } else {
            ArrayList items = new ArrayList();
            items.add(transfer);
            ArrayList peers = new ArrayList();
            peers.add(transfer.peerId);
            sender.sendItems(items, peers, transfer.sessionId);
        }
    }
}
