package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the peers what the session screen holds for them: each pending message (keyed by peer
 * id) goes to its peer through the engine, then the pending map is emptied. Messages to peers
 * that are no longer online are dropped.
 */
public final class ClickTask extends BaseTask2 {
    public final TransFragment fragment;

    public ClickTask(TransFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() {
        BatchSender sender = fragment.transferManager;
        HashMap pending = fragment.pendingMap;
        ArrayList<Map.Entry> entries;
        synchronized (pending) {
            entries = new ArrayList<Map.Entry>(pending.entrySet());
            pending.clear();
        }
        if (sender == null) {
            return;
        }
        for (Map.Entry entry : entries) {
            String peerId = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof BaseMessage && UserManager.isOnline(peerId)) {
                sender.send((BaseMessage) entry.getValue(), peerId);
            }
        }
    }
}
