package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two uses, by constructor:
 * <ul>
 * <li>{@link #TaskDispatcher2(int)}: the row model of a transfer list. Sessions become SectionItem
 * groups and transfers ChildItem rows; new rows wait in {@link #pendingItems} until
 * {@link #commit()} shows them.</li>
 * <li>{@link #TaskDispatcher2()}: the gift box (selection) controller: its activity is in
 * {@link #pending}, its GiftBoxAdapter in {@link #primary} and the open gift box dialog in
 * {@link #listeners}; also a session's holder of share users ({@link #userMap}).</li>
 * </ul>
 */
public class TaskDispatcher2 {
    public final int kind;

    /** Every known row (sections, children, the "more" entry), in arrival order. */
    public final CopyOnWriteArrayList<BaseException> allItems = new CopyOnWriteArrayList<>();
    /** The group rows shown; items and list are the same list. */
    public final CopyOnWriteArrayList<BaseException> visibleItems = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<BaseException> items = visibleItems;
    public final CopyOnWriteArrayList<BaseException> list = visibleItems;
    /** The transfers seen, once each. */
    public final CopyOnWriteArrayList<TransferItem> fileList = new CopyOnWriteArrayList<>();
    /** Rows added since the last commit. */
    public final ArrayList<BaseException> pendingItems = new ArrayList<>();
    /** Rows by key. */
    public final HashMap<String, BaseException> itemMap = new HashMap<>();
    /** Share users by key (ShareUserModel.buildShareUserKey). */
    public final HashMap<String, BaseException> userMap = new HashMap<>();

    /** Gift box controller: the activity that owns the selection. */
    public Object pending;
    /** Gift box controller: the GiftBoxAdapter listing the selection. */
    public Object primary;
    /** Gift box controller: the open gift box dialog, or null. */
    public Object listeners;

    public TaskDispatcher2() {
        this(0);
    }

    public TaskDispatcher2(int kind) {
        this.kind = kind;
    }

    // ---- row model ----

    /** The group row at position, or null past the end. */
    public final BaseException getAt(int position) {
        if (position < 0 || position >= visibleItems.size()) {
            return null;
        }
        return visibleItems.get(position);
    }

    public final int size() {
        return visibleItems.size();
    }

    public final boolean hasData() {
        return !visibleItems.isEmpty();
    }

    /** Adds the session's group row, unless known; it shows after the next commit. */
    public final synchronized SectionItem addSession(ContentSession session, int status, TransferDirection direction) {
        String key = SectionItem.keyOf(session.sessionId, session.deviceId);
        BaseException known = itemMap.get(key);
        if (known instanceof SectionItem) {
            return (SectionItem) known;
        }
        SectionItem section = new SectionItem(session, status, direction);
        itemMap.put(key, section);
        allItems.add(section);
        pendingItems.add(section);
        return section;
    }

    /**
     * Adds a transfer's row under its session's group, unless known; it shows after the next
     * commit. A transfer whose session has no group is kept in fileList only.
     */
    public final synchronized ChildItem putRequest(TransferItem transfer, int status) {
        if (!fileList.contains(transfer)) {
            fileList.add(transfer);
        }
        String key = ChildItem.keyOf(transfer);
        BaseException known = itemMap.get(key);
        if (known instanceof ChildItem) {
            ChildItem child = (ChildItem) known;
            child.transfer = transfer;
            if (child.section != null) {
                child.section.attachChild(child);
            }
            return child;
        }
        SectionItem section = findSection(transfer.peerId, transfer.sessionId);
        if (section == null) {
            section = findSection(transfer.deviceId, transfer.sessionId);
        }
        if (section == null) {
            return null;
        }
        ChildItem child = new ChildItem(transfer, status);
        itemMap.put(key, child);
        allItems.add(child);
        section.childMap.put(key, child);
        section.attachChild(child);
        pendingItems.add(child);
        return child;
    }

    /** Adds or refreshes a transfer's row and shows it at once. */
    public final void updateItem(TransferItem transfer, int status) {
        putRequest(transfer, status);
        commit();
    }

    /** Shows the rows added since the last commit. */
    public final synchronized void commit() {
        for (BaseException row : pendingItems) {
            if (row instanceof SectionItem && !visibleItems.contains(row)) {
                visibleItems.add(row);
            }
        }
        pendingItems.clear();
    }

    public final SectionItem findSection(String peerId, String sessionId) {
        BaseException row = itemMap.get(SectionItem.keyOf(sessionId, peerId));
        return row instanceof SectionItem ? (SectionItem) row : null;
    }

    public final synchronized void remove(BaseException row) {
        visibleItems.remove(row);
        allItems.remove(row);
        pendingItems.remove(row);
        itemMap.remove(row.key);
    }

    /** Whether no transfer is waiting or running. */
    public final boolean isFinished() {
        for (TransferItem t : fileList) {
            if (t.state == ItemState.WAITING || t.state == ItemState.PROCESSING) {
                return false;
            }
        }
        return true;
    }

    /** 0 when no transfer failed, else the number that did. */
    public final int getStatus() {
        int failed = 0;
        for (TransferItem t : fileList) {
            if (t.state == ItemState.ERROR) {
                failed++;
            }
        }
        return failed;
    }

    public final synchronized void clear() {
        visibleItems.clear();
        allItems.clear();
        pendingItems.clear();
        itemMap.clear();
        fileList.clear();
    }

    // ---- gift box selection ----

    /** Adds a picked item to the gift box; a container adds the files it holds. */
    public final void bind(ContentItem2 item) {
        GiftBoxAdapter basket = (GiftBoxAdapter) primary;
        if (basket == null || item == null) {
            return;
        }
        if (item instanceof AppGroup && !(item instanceof FileItem)) {
            for (FileItem f : ((AppGroup) item).items) {
                basket.addItem(f);
            }
        } else {
            basket.addItem(item);
        }
        selectionChanged();
    }

    public final void bind(ItemContainer container) {
        bind((ContentItem2) container);
    }

    /** Takes an item out of the gift box. */
    public final void removeItem(ContentItem2 item) {
        GiftBoxAdapter basket = (GiftBoxAdapter) primary;
        if (basket == null || item == null) {
            return;
        }
        if (item instanceof AppGroup && !(item instanceof FileItem)) {
            for (FileItem f : ((AppGroup) item).items) {
                basket.removeItem(f);
            }
        } else {
            basket.removeItem(item);
        }
        selectionChanged();
    }

    /** Empties the gift box. */
    public final void clearAll() {
        GiftBoxAdapter basket = (GiftBoxAdapter) primary;
        if (basket == null) {
            return;
        }
        basket.items.clear();
        basket.notifyDataSetChanged();
        selectionChanged();
    }

    /** Same as removeItem. */
    public final void remove(ContentItem2 item) {
        removeItem(item);
    }

    /** Forgets the gift box dialog (it has gone). */
    public final void release() {
        listeners = null;
    }

    private void selectionChanged() {
        Object dialog = listeners;
        if (dialog instanceof com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment) {
            ((com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment) dialog).loadGiftList();
        }
    }
}
