/*
 * Reacts to session and channel callbacks according to a type fixed at construction. For type 0,
 * target is a BatchSender. When the session state becomes 2, every queued and active item of that
 * sender is canceled; when a channel state becomes 2, only the items on that channel are canceled.
 * Items stay resumable unless the network or the channel was reported disconnected, and the reason
 * string tells these cases apart from "leave". For other types, onChannelChanged posts a UI task
 * for every state except 3, and onStateChanged does nothing.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collection;

public final class SessionEventListener implements SessionListener {
    public final int type;
    public final Object target;

    public SessionEventListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private void onIgnoredEvent(int state, UserRequest userRequest) {}

    @Override
    public void onStateChanged(int newState, UserRequest userRequest) {
        switch (type) {
            case 0:
                if (newState == 2) {
                    BatchSender sender = (BatchSender) target;
                    ArrayList list;
                    // The pending queue is copied and emptied in one locked step, so the cancels
                    // below work on a snapshot outside the lock.
                    synchronized (sender.pendingQueue) {
                        list = sender.pendingQueue.getAll();
                        sender.pendingQueue.clear();
                    }

                    // The reason and the resumable flag come from the same disconnected value, so
                    // "leave" always goes with resumable items.
                    String reason = sender.networkState.disconnected ? "network_disconnect" : "leave";
                    for (TransferItem item : (ArrayList<TransferItem>) list) {
                        item.resumable = !sender.networkState.disconnected;
                        sender.cancelQueued(
                                item,
                                false,
                                new Download(13, reason));
                    }

                    // Active items are also marked not started before they are canceled with the
                    // same code and reason as queued items.
                    for (TransferItem item : (ArrayList<TransferItem>) sender.activeItems.getAll()) {
                        item.resumable = !sender.networkState.disconnected;
                        item.started = false;
                        sender.cancelActive(
                                item,
                                false,
                                new Download(13, reason),
                                false);
                    }
                    // Posted only after all queued and active items are canceled.
                    MaintenanceTask task = new MaintenanceTask(3, this);
                    DelayedTaskUtils.post(task);
                }
                break;
        }
    }

    @Override
    public void onChannelChanged(int state, UserRequest userRequest) {
        switch (type) {
            case 0:
                if (state == 2) {
                    Download download;
                    // "channel_disconnect" pairs with non-resumable items and "leave" with
                    // resumable ones.
                    String reason = userRequest.channelDisconnected ? "channel_disconnect" : "leave";
                    final BatchSender sender = (BatchSender) target;
                    Collection<TransferItem> items =
                            (Collection<TransferItem>) sender.activeItems.getByChannel(userRequest.channelId);
                    ArrayList<TransferItem> waitingTaskList = new ArrayList<>();
                    for (TransferItem item : items) {
                        item.resumable = !userRequest.channelDisconnected;
                        ItemState state1 = item.state;
                        QrCodeDetector taskDetector = item.detector;
                        // Waiting items are collected here and canceled together in a single call
                        // after the loop.
                        if (state1 == ItemState.WAITING) {
                            waitingTaskList.add(item);
                        } else if (state1 == ItemState.PROCESSING) {
                            System.currentTimeMillis();
                        }

                        // A new Download is built for every item, even one whose detector was
                        // already handed over.
                        download = new Download(6, reason);
                        {
                            // Each item is handed to the detector task only once.
                            if (!taskDetector.transposed) {
                                taskDetector.transposed = true;
                                MultiTask detectorTask = new MultiTask(download, taskDetector, item, 4);
                                DelayedTaskUtils.submit(detectorTask);
                            }
                        }
                    }
                    // cancelWaiting is called only when at least one item was waiting.
                    if (!waitingTaskList.isEmpty()) {
                        sender.cancelWaiting(waitingTaskList);
                    }

                    String channelId = userRequest.channelId;
                    // Queued items on this channel are removed from the pending queue and canceled
                    // with the same code and reason as active ones.
                    for (TransferItem item : (ArrayList<TransferItem>) sender.pendingQueue.removeByChannel(channelId)) {
                        item.resumable = !userRequest.channelDisconnected;
                        sender.cancelQueued(
                                item,
                                false,
                                new Download(6, reason));
                    }
                }
                break;
            default:
                // Every state except 3 posts a UiActionTask carrying this listener and the
                // request, with a delay argument of 1.
                if (state != 3) {
                    UiActionTask uiTask =
                            new UiActionTask(
                                    this,
                                    userRequest,
                                    9);
                    DelayedTaskUtils.postDelayed(uiTask, 1L);
                }
                break;
        }
    }
}
