package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One transfer session in the session list: the peer session, its direction and its rows
 * (ChildItem), keyed in childMap and, after UpdateManager.flush, grouped by content type and
 * ordered photos, apps, music, videos, others in children. Rows still waiting to run are in
 * activeTransfers, failed rows in failedTransfers.
 */
public class SectionItem extends BaseException {
    public static final int TYPE_SECTION = 1;

    /** Section row states returned by getState(), the same values as ChildItem.getState(). */
    public static final int STATE_FAILED = ChildItem.STATE_FAILED;
    public static final int STATE_RUNNING = ChildItem.STATE_RUNNING;
    public static final int STATE_DONE = ChildItem.STATE_DONE;

    /** The peer session; info is the same object. */
    public final ContentSession session;
    public final ContentSession info;
    public final TransferDirection direction;
    public final String sectionId;
    /** List mode the section was added for (1 live, 2 history); state, kind and type too. */
    public final int status;
    public final int state;
    public final int kind;
    public final int type;

    /** Rows by ChildItem.keyOf; itemMap and items are the same map. */
    public final LinkedHashMap childMap = new LinkedHashMap();
    public final LinkedHashMap itemMap = childMap;
    public final LinkedHashMap items = childMap;
    /** Rows added since the last flush. */
    public final CopyOnWriteArrayList<BaseException> pending = new CopyOnWriteArrayList<BaseException>();
    public final CopyOnWriteArrayList<BaseException> photoItems = new CopyOnWriteArrayList<BaseException>();
    public final CopyOnWriteArrayList<BaseException> appItems = new CopyOnWriteArrayList<BaseException>();
    public final CopyOnWriteArrayList<BaseException> musicItems = new CopyOnWriteArrayList<BaseException>();
    public final CopyOnWriteArrayList<BaseException> videoItems = new CopyOnWriteArrayList<BaseException>();
    public final CopyOnWriteArrayList<BaseException> otherItems = new CopyOnWriteArrayList<BaseException>();
    /** Grouped rows in display order; children is the same list. */
    public final CopyOnWriteArrayList<BaseException> orderedItems = new CopyOnWriteArrayList<BaseException>();
    public final List children = orderedItems;
    /** Rows carrying first/last flags from the last flush. */
    public final CopyOnWriteArrayList<BaseException> flaggedItems = new CopyOnWriteArrayList<BaseException>();
    /** Rows not started yet; activeChildren is the same list. */
    public final CopyOnWriteArrayList activeTransfers = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList activeChildren = activeTransfers;
    /** Rows that failed; childList is the same list. */
    public final CopyOnWriteArrayList failedTransfers = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList childList = failedTransfers;

    /** Bytes of all grouped rows, summed by UpdateManager.flush. */
    public long totalSize;
    /** Number of rows. */
    public int count;
    /** Whether the row shows a date splitter above it. */
    public boolean showDate = true;
    /** Transfer of the first row and the first row itself. */
    public TransferItem firstItem;
    public ChildItem item;

    public SectionItem(ContentSession session, int status, TransferDirection direction) {
        super(keyOf(session.sessionId, session.deviceId));
        this.session = session;
        this.info = session;
        this.direction = direction;
        this.sectionId = session.sessionId;
        this.status = status;
        this.state = status;
        this.kind = status;
        this.type = status;
    }

    /** For session "a" and device "b" the key is "S.a.b", as UpdateManager.findSession looks it up. */
    public static String keyOf(String sessionId, String deviceId) {
        return "S." + sessionId + "." + deviceId;
    }

    /** Links a new row to this section and files it as waiting or failed. */
    public final void attachChild(ChildItem child) {
        child.parent = this;
        child.section = this;
        if (firstItem == null) {
            firstItem = child.transfer;
            item = child;
        }
        count = childMap.size();
        TransferItem transfer = child.transfer;
        if (transfer.state == ItemState.ERROR) {
            if (!failedTransfers.contains(child)) {
                failedTransfers.add(child);
            }
        } else if (!transfer.isFinished() && !activeTransfers.contains(child)) {
            activeTransfers.add(child);
        }
    }

    /** Marks the rows of one content group: the first carries the title and top edge, the last the bottom edge. */
    public final void addGroup(CopyOnWriteArrayList<BaseException> list) {
        if (list.isEmpty()) {
            return;
        }
        ChildGroup group = new ChildGroup(list);
        int last = list.size() - 1;
        for (int i = 0; i <= last; i++) {
            BaseException entry = list.get(i);
            if (!(entry instanceof ChildItem)) {
                continue;
            }
            ChildItem child = (ChildItem) entry;
            child.group = group;
            child.groupInfo = group;
            child.node = group;
            child.showTitle = i == 0;
            child.showTop = i == 0;
            child.showBottom = i == last;
            child.hideDivider = i == last;
        }
    }

    /** The grouped list a content type is shown in (games with apps, unknown types with others). */
    public final CopyOnWriteArrayList<BaseException> itemsOf(ContentType type) {
        if (type == ContentType.PHOTO) {
            return photoItems;
        }
        if (type == ContentType.APP || type == ContentType.GAME) {
            return appItems;
        }
        if (type == ContentType.MUSIC) {
            return musicItems;
        }
        if (type == ContentType.VIDEO) {
            return videoItems;
        }
        return otherItems;
    }

    public final int countOf(ContentType type) {
        return itemsOf(type).size();
    }

    /** All rows, grouped or not, in the order they were added. */
    public final List getChildren() {
        return new ArrayList(childMap.values());
    }

    /** The rows whose transfer has the given key. */
    public final CopyOnWriteArrayList getChildren(String key) {
        CopyOnWriteArrayList result = new CopyOnWriteArrayList();
        if (key == null) {
            return result;
        }
        for (Object value : childMap.values()) {
            ChildItem child = (ChildItem) value;
            if (key.equals(child.transfer.getKey())) {
                result.add(child);
            }
        }
        return result;
    }

    public final ChildItem findChild(TransferItem transfer) {
        return (ChildItem) childMap.get(ChildItem.keyOf(transfer));
    }

    /** Takes a row off the waiting and failed lists, as when its transfer has ended. */
    public final void removeChild(ChildItem child) {
        activeTransfers.remove(child);
        failedTransfers.remove(child);
    }

    /** Whether any row is still waiting or failed. */
    public final boolean hasChildren() {
        return !activeTransfers.isEmpty() || !failedTransfers.isEmpty();
    }

    public final void clear() {
        activeTransfers.clear();
        failedTransfers.clear();
    }

    /** True when no row waits to start any more, or the given transfer has ended. */
    public final boolean isReady(TransferItem transfer) {
        return activeTransfers.isEmpty() || transfer.isFinished();
    }

    /** Whether some row is waiting or running. */
    public final boolean isActive() {
        if (!activeTransfers.isEmpty()) {
            return true;
        }
        for (Object value : childMap.values()) {
            if (((ChildItem) value).getState() == ChildItem.STATE_RUNNING) {
                return true;
            }
        }
        return false;
    }

    /** Whether "cancel all" applies: some row is still waiting or running. */
    public final boolean isChecked() {
        return isActive();
    }

    /** STATE_RUNNING while any row runs or waits, else STATE_FAILED when a row failed, else STATE_DONE. */
    public final int getState() {
        boolean failed = false;
        for (Object value : childMap.values()) {
            int childState = ((ChildItem) value).getState();
            if (childState == ChildItem.STATE_RUNNING) {
                return STATE_RUNNING;
            }
            if (childState == ChildItem.STATE_FAILED) {
                failed = true;
            }
        }
        return failed ? STATE_FAILED : STATE_DONE;
    }

    /** Files of the given type (all types for null); a folder tree counts its files. */
    public final int getFileCount(ContentType type) {
        int files = 0;
        for (Object value : childMap.values()) {
            TransferItem transfer = ((ChildItem) value).transfer;
            if (type == null || transfer.getContentType() == type) {
                files += transfer.getItemCount();
            }
        }
        return files;
    }

    /** The session's time; without one, the creation time of the first row's transfer (0 before any row). */
    public final long getTime() {
        if (session.time != 0L) {
            return session.time;
        }
        return firstItem != null ? firstItem.time : 0L;
    }

    /** Tells the section's views to redraw. */
    public final void notifyChange() {
        setChanged();
        notifyObservers(CompleteEvent.STATE);
    }
}
