/*
 * Routes incoming protocol messages by kind. Kind 0 treats the target as a message registry and
 * serves custom messages and user commands. Any other kind treats the target as a batch sender and
 * handles content sessions, item lists, existence notices, cancellations, peer errors and content
 * requests. Type strings are compared exactly in the registry path and case-insensitively in the
 * sender path. Each branch casts the target and the message to the class it expects, so a mismatch
 * fails with ClassCastException. In the listener loops each call is wrapped, so one failure does
 * not stop delivery to the rest.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.trans.line.impl.TransMessages;
import com.gallavik.trans.line.message.UserMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageDispatcher {
    /**
     * Selects the branch in handleMessage: 0 for registry messages, any other value for transfer
     * messages.
     */
    public final int kind;
    /**
     * A registry or a batch sender depending on kind, cast again on each use.
     */
    public final Object target;

    public MessageDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void handleSystemMessage(BaseMessage baseMessage) {
        if (baseMessage.type.equals("cus_msg")) {
            CusMessage cusMessage = (CusMessage) baseMessage;
            MessageRegistry messageRegistry = (MessageRegistry) this.target;
            HashMap listeners = messageRegistry.listeners;
            // Holds the map's lock for the whole delivery, so code that also locks it cannot add
            // or remove listeners mid-loop.
            synchronized (listeners) {
                for (ListenerEntry listenerEntry : (Collection<ListenerEntry>) messageRegistry.listeners.values()) {
                    try {
                        listenerEntry.listener.onCusMessage(cusMessage);
                    } catch (Exception e) {
                        // a failing listener must not stop the others
                    }
                }
            }
        } else if (baseMessage.type.equals("user_command")) {
            UserMessages.UserCommandMessage userCommandMessage = (UserMessages.UserCommandMessage) baseMessage;
            MessageRegistry messageRegistry = (MessageRegistry) this.target;
            String portal = baseMessage.portal;
            String command = userCommandMessage.command;
            // The vibration and the UI task run once per registered receiver. With no receivers a
            // vibrate command has no effect, and with two it vibrates twice.
            for (CommandReceiver receiver : (Vector<CommandReceiver>) messageRegistry.commandReceivers) {
                try {
                    // Commands other than command_vibrate are ignored.
                    if ("command_vibrate".equals(command)) {
                        AndroidUtils.vibrate(100L);
                        TaskExecutor.execute(new UiActionTask(receiver, portal, 10));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public final void handleMessage(BaseMessage baseMessage) {
        switch (kind) {
            case 0:
                handleSystemMessage(baseMessage);
                return;
            default:
                // A session message notifies the callback first and then starts the session on the
                // sender. It then goes on to the later type checks, none of which match it.
                if (baseMessage.type.equalsIgnoreCase("contents_session")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.ContentsSessionMessage sessionMessage = (TransMessages.ContentsSessionMessage) baseMessage;
                    SessionInfo sessionInfo = new SessionInfo(sessionMessage.sessionType, sessionMessage.sessionId,
                            sessionMessage.portal, sessionMessage.sessionName);
                    Callback callback = batchSender.callback;
                    if (callback != null) {
                        ((CacheHolder) callback).onSession(sessionInfo);
                    }
                    batchSender.startSession(sessionInfo);
                }
                if (baseMessage.type.equalsIgnoreCase("content_items")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.ContentItemsMessage contentItemsMessage = (TransMessages.ContentItemsMessage) baseMessage;
                    ArrayList list = contentItemsMessage.items;
                    // The cache gets a copy and the notification gets another copy, while the
                    // index keeps the message's own list.
                    batchSender.cacheItems(contentItemsMessage.portal, new ArrayList<>(list));
                    batchSender.index.putItems(contentItemsMessage.portal, list);
                    Callback callback = batchSender.callback;
                    if (callback != null) {
                        ((CacheHolder) callback).onItems(list);
                    }
                    batchSender.notifyItems(new ArrayList<>(list));
                } else if (baseMessage.type.equalsIgnoreCase("contents_notify")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.ContentMessage contentMessage = (TransMessages.ContentMessage) baseMessage;
                    ArrayList contentItems = new ArrayList<>();
                    ArrayList items = contentMessage.items;
                    batchSender.cacheItems(contentMessage.portal, items);
                    // Collections are indexed and reported one by one as they appear. Plain items
                    // are gathered so they reach the index and callback as one batch, and items of
                    // other kinds are only cached.
                    for (TransferItem transferItem : (ArrayList<TransferItem>) items) {
                        if (transferItem.kind() == ItemKind.COLLECTION) {
                            CollectionItem collectionItem = (CollectionItem) transferItem;
                            batchSender.index.putCollection(contentMessage.portal, collectionItem);
                            Callback callback = batchSender.callback;
                            if (callback != null) {
                                ((CacheHolder) callback).onCollection(collectionItem);
                            }
                        } else if (transferItem.kind() == ItemKind.ITEM) {
                            contentItems.add((ContentItem) transferItem);
                        }
                    }
                    // A message holding only collections skips the items update, but listeners
                    // below still get the full mixed list.
                    if (!contentItems.isEmpty()) {
                        batchSender.index.putItems(contentMessage.portal, contentItems);
                        Callback callback = batchSender.callback;
                        if (callback != null) {
                            ((CacheHolder) callback).onItems(contentItems);
                        }
                    }
                    batchSender.notifyItems(items);
                    return;
                } else if (baseMessage.type.equalsIgnoreCase("content_item_exist")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.ContentItemExistMessage existMessage = (TransMessages.ContentItemExistMessage) baseMessage;
                    String itemId = existMessage.itemId;
                    boolean empty = TextUtils.isEmpty(itemId);
                    TaskCache taskCache = batchSender.taskCache;
                    Callback callback = batchSender.callback;
                    TransferItem transferItem;
                    // A non-empty itemId is looked up in the receive cache first, then through the
                    // callback as a sent item. If neither finds it, the message is dropped.
                    if (!empty) {
                        transferItem = taskCache.findItem(existMessage.portal, itemId);
                        if (transferItem == null && callback != null) {
                            transferItem = ((CacheHolder) callback).findItem(TransferDirection.SEND, itemId, existMessage.portal);
                        }
                        if (transferItem == null) {
                            return;
                        }
                    } else {
                        transferItem = null;
                    }
                    // Without an itemId, the message's id is used alone when byId is set, or
                    // together with its parentId otherwise; an unmatched lookup drops the message.
                    if (TextUtils.isEmpty(itemId)) {
                        transferItem = existMessage.byId
                                ? taskCache.findItem(existMessage.portal, existMessage.id)
                                : taskCache.findChildItem(existMessage.portal, existMessage.parentId, existMessage.id);
                        if (transferItem == null) {
                            return;
                        }
                    }
                    // Marks the item as no longer new before listeners see it, then stores the
                    // recomputed state and ends its receive.
                    transferItem.isNew = false;
                    transferItem.computeState();
                    // The copy-on-write list lets listeners register or leave during delivery
                    // without breaking the loop.
                    for (ContentListener contentListener : (CopyOnWriteArrayList<ContentListener>) batchSender.listeners) {
                        try {
                            contentListener.onItem(transferItem);
                        } catch (Exception e) {
                        }
                    }
                    transferItem.state = transferItem.computeState();
                    batchSender.cancelReceive(transferItem, true, null);
                    // Only plain items add their content size and a count of one to the send
                    // totals; collections skip this.
                    if (callback != null && transferItem.kind() == ItemKind.ITEM) {
                        TransferDirection direction = TransferDirection.SEND;
                        long size = transferItem.getContent().getSize();
                        CacheHolder cacheHolder = (CacheHolder) callback;
                        cacheHolder.setSizeOf(direction, size);
                        cacheHolder.setCount(direction, 1);
                    }
                } else if (baseMessage.type.equalsIgnoreCase("cancel_shared_records")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.CancelSharedRecordsMessage recordsMessage = (TransMessages.CancelSharedRecordsMessage) baseMessage;
                    TransferDirection transferDirection = recordsMessage.direction;
                    String portal = recordsMessage.portal;
                    ArrayList itemIds = recordsMessage.itemIds;
                    // Code 8 and this text are shared by every item this message cancels.
                    TransferError error = new TransferError(8, "Canceled by remote");
                    if (transferDirection == TransferDirection.SEND) {
                        // A non-empty id list cancels exactly those items; an empty list cancels
                        // by order range instead.
                        if (!recordsMessage.itemIds.isEmpty()) {
                            for (String id : (ArrayList<String>) itemIds) {
                                batchSender.records.removeRecord(id);
                                TransferItem item = batchSender.index.findItem(portal, id);
                                if (item != null) {
                                    batchSender.cancelItem(item, false, error, false);
                                }
                            }
                        } else {
                            batchSender.records.removeRecords(recordsMessage.fromOrder, portal, recordsMessage.toOrder);
                            ContentIndex contentIndex = batchSender.index;
                            long fromOrder = recordsMessage.fromOrder;
                            long toOrder = recordsMessage.toOrder;
                            Collection removedItems;
                            // Scans and removes under the index lock, but cancels the removed
                            // items only after releasing it.
                            synchronized (contentIndex) {
                                Map items = (Map) contentIndex.itemMap.get(portal);
                                if (items == null) {
                                    removedItems = new ArrayList<>();
                                } else {
                                    Iterator it = items.entrySet().iterator();
                                    ArrayList removed = new ArrayList<>();
                                    while (it.hasNext()) {
                                        TransferItem value = (TransferItem) ((Map.Entry) it.next()).getValue();
                                        long order = value.order;
                                        // Both bounds are exclusive: a range from 3 to 7 removes
                                        // orders 4, 5 and 6.
                                        if (order > fromOrder && order < toOrder) {
                                            removed.add(value);
                                            // Removing through the iterator keeps the walk over
                                            // the map from throwing
                                            // ConcurrentModificationException.
                                            it.remove();
                                        }
                                    }
                                    removedItems = removed;
                                }
                            }
                            for (TransferItem item : (Collection<TransferItem>) removedItems) {
                                batchSender.cancelItem(item, false, error, false);
                            }
                        }
                    } else if (transferDirection == TransferDirection.RECEIVE) {
                        // Receive-side cancels look items up in the task cache rather than the
                        // index, and touch no record list.
                        if (!recordsMessage.itemIds.isEmpty()) {
                            for (String id : (ArrayList<String>) itemIds) {
                                TransferItem item = batchSender.taskCache.findItem(portal, id);
                                if (item != null) {
                                    batchSender.cancelReceive(item, false, error);
                                }
                            }
                        } else {
                            for (TransferItem item : (ArrayList<TransferItem>) batchSender.taskCache.findItemsInRange(
                                    recordsMessage.fromOrder, portal, recordsMessage.toOrder)) {
                                batchSender.cancelReceive(item, false, error);
                            }
                        }
                    }
                } else if (baseMessage.type.equalsIgnoreCase("cancel_shared_item")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.CancelSharedItemMessage cancelSharedItemMessage = (TransMessages.CancelSharedItemMessage) baseMessage;
                    String portal = cancelSharedItemMessage.portal;
                    String itemId = cancelSharedItemMessage.itemId;
                    TransferDirection transferDirection = cancelSharedItemMessage.direction;
                    TransferError error = new TransferError(8, "Canceled by remote");
                    if (transferDirection == TransferDirection.SEND) {
                        // The literal "all" cancels every item for the portal instead of a single
                        // id.
                        boolean all = "all".equals(cancelSharedItemMessage.itemId);
                        ContentIndex contentIndex = batchSender.index;
                        if (!all) {
                            batchSender.records.removeRecord(itemId);
                            TransferItem item = contentIndex.findItem(portal, itemId);
                            if (item != null) {
                                batchSender.cancelItem(item, false, error, false);
                            }
                        } else {
                            // Passes the widest order range, from 0 to Long.MAX_VALUE, to clear
                            // the portal's records.
                            batchSender.records.removeRecords(0L, portal, Long.MAX_VALUE);
                            for (TransferItem item : (Collection<TransferItem>) contentIndex.findItems(portal)) {
                                batchSender.cancelItem(item, false, error, false);
                            }
                        }
                    } else {
                        // Reached for any direction other than SEND, null included, so the message
                        // is handled as a receive.
                        boolean all = "all".equals(cancelSharedItemMessage.itemId);
                        TaskCache taskCache = batchSender.taskCache;
                        if (!all) {
                            TransferItem item = taskCache.findItem(portal, itemId);
                            if (item != null) {
                                batchSender.cancelReceive(item, false, error);
                            }
                        } else {
                            for (TransferItem item : (ArrayList<TransferItem>) taskCache.findItems(portal)) {
                                batchSender.cancelReceive(item, false, error);
                            }
                        }
                    }
                } else if (baseMessage.type.equalsIgnoreCase("content_item_error")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.ContentItemErrorMessage errorMessage = (TransMessages.ContentItemErrorMessage) baseMessage;
                    String itemId = errorMessage.itemId;
                    TransferDirection transferDirection = errorMessage.direction;
                    TransferError error = new TransferError(errorMessage.errorCode, "Share Error by peer user");
                    // Errors about sent items are ignored; only a receive in progress is canceled,
                    // carrying the peer's error code.
                    if (transferDirection == TransferDirection.RECEIVE) {
                        TransferItem item = batchSender.taskCache.findItem(errorMessage.portal, itemId);
                        if (item != null) {
                            batchSender.cancelReceive(item, false, error);
                        }
                    }
                } else if (baseMessage.type.equalsIgnoreCase("request_contents")) {
                    BatchSender batchSender = (BatchSender) this.target;
                    TransMessages.RequestContentsMessage requestMessage = (TransMessages.RequestContentsMessage) baseMessage;
                    ArrayList portals = new ArrayList<>();
                    portals.add(requestMessage.portal);
                    ArrayList contents = requestMessage.contents;
                    // Answers only the requesting portal, under a fresh random id, with a copy of
                    // the requested contents.
                    batchSender.sendContents(new ArrayList<>(contents), portals, UUID.randomUUID().toString(), false,
                            requestMessage.extra);
                }
                return;
        }
    }
}
