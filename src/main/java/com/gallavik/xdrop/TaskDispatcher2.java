package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two uses, by constructor:
 * <ul>
 * <li>{@link #TaskDispatcher2(int)}: the row model of a transfer list, handed on to
 * {@link UpdateManager} mode 7 ({@link #rows}): sessions become SectionItem groups and transfers
 * ChildItem rows under them; new rows wait until {@link #commit()} shows them, grouped by type.</li>
 * <li>{@link #TaskDispatcher2()}: the gift box (selection) controller: its activity is in
 * {@link #pending}, its GiftBoxAdapter in {@link #primary} and the open gift box dialog in
 * {@link #listeners}; also a session's holder of share users ({@link #userMap}).</li>
 * </ul>
 */
public class TaskDispatcher2 {
    public final int kind;

    /** The row model whose lists and key map the fields below are. */
    public final UpdateManager rows = new UpdateManager(7);
    /** Every known row (sections, messages, share users), in arrival order. */
    public final CopyOnWriteArrayList<BaseException> allItems = (CopyOnWriteArrayList<BaseException>) rows.primary;
    /** The group rows shown; items and list are the same list. */
    public final CopyOnWriteArrayList<BaseException> visibleItems = (CopyOnWriteArrayList<BaseException>) rows.listeners;
    public final CopyOnWriteArrayList<BaseException> items = visibleItems;
    public final CopyOnWriteArrayList<BaseException> list = visibleItems;
    /** The transfers seen, once each. */
    public final CopyOnWriteArrayList<TransferItem> fileList = new CopyOnWriteArrayList<>();
    /** Rows added since the last commit. */
    public final ArrayList<BaseException> pendingItems = (ArrayList<BaseException>) rows.pending;
    /** Rows by key. */
    public final HashMap<String, BaseException> itemMap = (HashMap<String, BaseException>) rows.registry;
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
        return rows.getItem(position);
    }

    public final int size() {
        return rows.getItemCount();
    }

    public final boolean hasData() {
        return rows.getItemCount() > 0;
    }

    /** Adds the session's group row, unless known; it shows after the next commit. */
    public final synchronized void addSession(ContentSession session, int status, TransferDirection direction) {
        rows.addSession(session, status, direction);
    }

    /** Adds a transfer's row under its session's group, or refreshes it; it shows after the next commit. */
    public final synchronized void putRequest(TransferItem transfer, int status) {
        if (!fileList.contains(transfer)) {
            fileList.add(transfer);
        }
        rows.addTransfer(transfer, status);
    }

    /** Adds or refreshes a transfer's row and shows it at once. */
    public final void updateItem(TransferItem transfer, int status) {
        putRequest(transfer, status);
        commit();
    }

    /** Shows the rows added since the last commit, each session's rows grouped by type. */
    public final synchronized void commit() {
        rows.flush();
    }

    public final SectionItem findSection(String peerId, String sessionId) {
        return rows.findSession(sessionId, peerId);
    }

    public final synchronized void remove(BaseException row) {
        rows.removeEntry(row);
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
