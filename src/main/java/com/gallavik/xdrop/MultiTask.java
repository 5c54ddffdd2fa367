/*
 * Runs one of six background jobs picked by kind, reading owner, payload and callback as the types
 * that kind needs. Kind 1 connects to a peer with retries. Kind 2 sends a cancelable request. Kind
 * 0 refreshes a container's loaded file items. Kind 4 reports a download's status. Kind 3 flattens
 * selected items into a file list. Kind 5, or any other value, resends transfer items. The fields
 * are fixed at construction, so each task runs exactly one job, and mismatched argument types fail
 * with ClassCastException when it runs. Several branches catch and drop their exceptions, so a
 * failure there ends the job silently.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MultiTask extends BaseTask3 {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object callback;

    /**
     * Arguments map to owner, payload and callback in that order; the Serializable constructor
     * below fills the same fields from a different argument order.
     */
    public MultiTask(Object other, Object payload, Object callback, int kind) {
        super(4);
        this.kind = kind;
        this.owner = other;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 1: {
                ConnectionManager manager = (ConnectionManager) owner;
                PeerRequest peer = (PeerRequest) payload;
                Connection connection = new Connection(manager, peer);
                // The connection is registered in disconnectTasks under its request before any
                // attempt is made.
                manager.disconnectTasks.put(peer, connection);
                String msg = null;
                boolean connected = false;
                // Holding the connection's monitor lets connection.wait(200) serve as the pause
                // between attempts; waiting releases the monitor, so another thread can clear
                // connecting and end the loop.
                synchronized (connection) {
                    long startTime = System.currentTimeMillis();
                    connection.connecting = true;
                    boolean success = false;
                    // retry with growing timeouts until connected or cancelled
                    for (int count = 0; connection.connecting; ++count) {
                        // Attempt timeouts in milliseconds are 3000, 5000, 7000 and 10000, then
                        // 15000 for every later attempt; for example the sixth attempt (count 5)
                        // gets 15000.
                        int timeout = 15000;
                        if (count == 0) {
                            timeout = 3000;
                        } else if (count == 1) {
                            timeout = 5000;
                        } else if (count == 2) {
                            timeout = 7000;
                        } else if (count == 3) {
                            timeout = 10000;
                        }
                        try {
                            connection.connect(timeout);
                            connection.connected = true;
                            msg = null;
                            success = true;
                            break;
                        } catch (IOException e) {
                            // Only the most recent failure message is kept for the report; a
                            // success resets it to null.
                            msg = e.getMessage();
                            try {
                                connection.wait(200);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    connection.connecting = false;
                    // A connection without a peer reports -1 as the port, along with the start
                    // time, last error and outcome.
                    int port = connection.peer != null ? connection.peer.port : -1;
                    Context context = connection.manager.context;
                    TaskExecutor.submitToFixedPool(new ConnectChannelReport(port, startTime, context, msg, success));
                }
                PeerRequest peer2 = (PeerRequest) payload;
                // connected is set from this registry lookup by peer id, so the callback gets true
                // whenever the registry holds an entry for the peer.
                ConnectionEntry connectionEntry = (ConnectionEntry) manager.registry.entries.get(peer2.id);
                try {
                    Callback callback2 = (Callback) callback;
                    if (callback2 != null) {
                        String peerId2 = ((PeerRequest) payload).id;
                        if (connectionEntry != null) {
                            connected = true;
                        }
                        callback2.onResult(connected);
                    }
                } catch (Exception ignored) {
                }
                // Presence is sent for a registered peer even when the callback is null or threw.
                if (connectionEntry != null) {
                    manager.sendPresence(connectionEntry, true);
                }
                return;
            }
            case 2: {
                try {
                    // An IOException from the request is dropped and the task ends without
                    // retrying.
                    Cancelable.sendRequest((Cancelable) owner, (int[]) payload, (TranServiceCallback) (Callback) callback);
                } catch (IOException ignored) {
                }
                return;
            }
            case 0: {
                try {
                    // Here callback carries the container path and payload its ContentType; only
                    // items already loaded in the container are refreshed, and a ContentException
                    // skips the refresh.
                    for (FileItem item : (ArrayList<FileItem>) ((DatabaseHolder) owner).getContainer((ContentType) payload, (String) callback).collectLoadedItems()) {
                        item.refresh();
                    }
                } catch (ContentException ignored) {
                }
                return;
            }
            case 4: {
                QrCodeDetector cmd = (QrCodeDetector) callback;
                Download task = (Download) payload;
                try {
                    String status = FileSizeUtils.getStatus(false, task);
                    // The report id joins the current user id and cmd.first with _to_, for example
                    // user u1 and first p2 give u1_to_p2.
                    String fileId = UserManager.instance.userId + "_to_" + (String) cmd.first;
                    FileSizeUtils.reportStatus(AppContext.context, (TransferItem) owner, status, fileId);
                    // A status of failed, in any letter case, also sends a separate failure report
                    // with both cmd values.
                    if ("failed".equalsIgnoreCase(status)) {
                        FileSizeUtils.reportFailure(AppContext.context, task, false, (String) cmd.first, (String) cmd.second);
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 3: {
                // owner is the list being filled and callback the Context; plain files are added
                // directly, containers of ContentType.FILE are skipped, and other containers add
                // their loaded items.
                for (ContentItem2 item : (List<ContentItem2>) payload) {
                    if (item instanceof FileItem) {
                        FileSizeUtils.addFile((Context) callback, (FileItem) item, (List) owner);
                        continue;
                    }
                    if (item instanceof ItemContainer) {
                        ItemContainer container = (ItemContainer) item;
                        if (container.contentType == ContentType.FILE) {
                            continue;
                        }
                        for (FileItem inner : (ArrayList<FileItem>) container.collectLoadedItems()) {
                            FileSizeUtils.addFile((Context) callback, inner, (List) owner);
                        }
                    }
                }
                return;
            }
            default: {
                // callback is the single destination id, and each item's failed flag is cleared
                // before it is resent.
                List<String> destinations = new ArrayList<>();
                destinations.add((String) callback);
                ArrayList ready = new ArrayList();
                // items are resent in batches of up to 8; collections are sent on their own
                for (TransferItem item : (List<TransferItem>) payload) {
                    item.failed = false;
                    if (item.getKind() == ItemKind.ITEM) {
                        ready.add((ContentItem) item);
                        if (ready.size() >= 8) {
                            ((BatchSender) owner).sendItems(ready, destinations, "retry");
                            ready.clear();
                        }
                        continue;
                    }
                    if (item.getKind() == ItemKind.COLLECTION) {
                        // Pending items are flushed before a collection so sends keep the list's
                        // order, for example 3 items then a collection sends the 3 first; items of
                        // any other kind are skipped.
                        if (ready.size() > 0) {
                            ((BatchSender) owner).sendItems(ready, destinations, "retry");
                            ready.clear();
                        }
                        ((BatchSender) owner).sendCollection((CollectionItem) item, destinations, "retry");
                    }
                }
                // Sends the last partial batch; 10 items give one batch of 8 inside the loop and
                // the remaining 2 here.
                if (ready.size() > 0) {
                    ((BatchSender) owner).sendItems(ready, destinations, "retry");
                    ready.clear();
                }
            }
        }
    }

    public MultiTask(Serializable value, Object callback, Object other, int kind) {
        super(4);
        this.kind = kind;
        this.payload = value;
        this.callback = callback;
        this.owner = other;
    }

    /**
     * Builds a resend job; kind 5 is handled by the default branch.
     */
    public MultiTask(BatchSender sender, String callbackId, List items) {
        super(4);
        this.kind = 5;
        this.owner = sender;
        this.callback = callbackId;
        this.payload = items;
    }
}
