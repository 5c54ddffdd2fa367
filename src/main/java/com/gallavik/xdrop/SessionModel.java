package com.gallavik.xdrop;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rows of the session list as the list's helpers see them: the shown groups (items), with
 * messages added straight to them and the groups read by position.
 */
public final class SessionModel {
    public final TaskDispatcher2 data;
    public final CopyOnWriteArrayList<BaseException> items;
    /** The peers' shared-data rows by ShareUserModel key. */
    public final java.util.HashMap<String, BaseException> itemsByKey;
    /** Every row, the shown groups, the rows not yet shown and the rows by key, as cleared together. */
    public final CopyOnWriteArrayList<BaseException> sessions;
    public final CopyOnWriteArrayList<BaseException> groups;
    public final java.util.ArrayList<BaseException> entries;
    public final java.util.HashMap<String, BaseException> entryMap;

    public SessionModel(TaskDispatcher2 data) {
        this.data = data;
        this.items = data.visibleItems;
        this.itemsByKey = data.userMap;
        this.sessions = data.allItems;
        this.groups = data.visibleItems;
        this.entries = data.pendingItems;
        this.entryMap = data.itemMap;
    }

    /** Adds a row (a message, a peer's shared data) at the end of the list, once. */
    public synchronized void add(BaseException row) {
        if (row == null || data.itemMap.containsKey(row.key)) {
            return;
        }
        if (row instanceof ShareUserModel) {
            data.userMap.put(row.key, row);
        }
        data.itemMap.put(row.key, row);
        data.allItems.add(row);
        data.visibleItems.add(row);
    }

    public int getGroupCount() {
        return data.size();
    }

    public BaseException getGroup(int position) {
        return data.getAt(position);
    }

    public int getCount() {
        return data.size();
    }

    public BaseException getItem(int position) {
        return data.getAt(position);
    }

    /** Takes a session and its rows out of the list. */
    public synchronized void removeSection(SectionItem section) {
        for (Object child : section.getChildren()) {
            data.fileList.remove(((ChildItem) child).transfer);
        }
        data.remove(section);
    }

    /** Number of sessions shown. */
    public int getSectionCount() {
        int count = 0;
        for (BaseException row : data.visibleItems) {
            if (row instanceof SectionItem) {
                count++;
            }
        }
        return count;
    }
}
