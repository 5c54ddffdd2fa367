/*
 * Re-runs a batch of transfer items as a background job: mode 0 starts each plain item's download
 * again, and any other mode offers every item again to the peer stored on it, tagged "retry", one
 * item and one peer per send.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a batch of items again. Kind 0: received items are downloaded again from their peers;
 * any other kind: sent items are offered again to their peers.
 */
public final class BatchSendTask extends BaseTask3 {
    public final BatchSender sender;
    public final List items;
    public final int mode;

    public BatchSendTask(BatchSender sender, List items, int mode) {
        // Kind 4 makes this a fire-and-forget job whose execute runs on a worker thread, with
        // errors dropped.
        super(4);
        this.sender = sender;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0:
                // Loops over a snapshot, so items changing meanwhile cannot break the loop.
                for (Object o : new ArrayList(items)) {
                    TransferItem item = (TransferItem) o;
                    // Collections are skipped here.
                    if (item.getKind() == ItemKind.ITEM) {
                        sender.startDownload(item);
                    }
                }
                return;
            default:
                for (Object o : new ArrayList(items)) {
                    TransferItem item = (TransferItem) o;
                    ArrayList one = new ArrayList();
                    one.add(item);
                    ArrayList peers = new ArrayList();
                    peers.add(item.peerId);
                    if (item.getKind() == ItemKind.COLLECTION) {
                        sender.sendCollection((CollectionItem) item, peers, "retry");
                    } else {
                        sender.sendItems(one, peers, "retry");
                    }
                }
        }
    }
}
