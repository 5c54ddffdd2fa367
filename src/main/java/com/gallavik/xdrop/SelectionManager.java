package com.gallavik.xdrop;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state of one content page. The state is shared by all pages (SELECTED), so every
 * page and adapter that shows the same item sees the same state; the manager
 * also knows the items its page lists, for counting and refreshing, and tells itemCallback when
 * the user changes the selection.
 */
public final class SelectionManager {
    public ItemViewCallback itemCallback;
    /** Adapter redrawn by refresh, set by the page that owns this manager. */
    public android.widget.BaseAdapter listAdapter;
    public android.widget.BaseExpandableListAdapter expandAdapter;
    public final ArrayList<ContentItem2> items = new ArrayList<ContentItem2>();

    /** Every live page's manager, so a change made outside the pages (the basket) redraws them. */
    public static final java.util.Set<SelectionManager> LIVE =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<SelectionManager, Boolean>());

    public SelectionManager() {
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    public SelectionManager(ItemViewCallback callback) {
        this();
        this.itemCallback = callback;
    }

    /** Redraws every page's lists on the main thread. */
    public static void refreshAll() {
        final java.util.ArrayList<SelectionManager> all;
        synchronized (LIVE) {
            all = new java.util.ArrayList<SelectionManager>(LIVE);
        }
        TaskExecutor.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SelectionManager manager : all) {
                    manager.refresh();
                }
            }
        });
    }

    /**
     * The picked items. Items are matched by equals (their key), so a page that reads the same
     * content again shows the same picks; the set does not keep dropped items alive.
     */
    public static final java.util.Map<ContentItem2, Boolean> SELECTED =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<ContentItem2, Boolean>());

    public static boolean isSelected(ContentItem2 item) {
        return item != null && SELECTED.containsKey(item);
    }

    public static void markSelected(ContentItem2 item, boolean selected) {
        if (item == null) {
            return;
        }
        if (selected) {
            SELECTED.put(item, Boolean.TRUE);
        } else {
            SELECTED.remove(item);
        }
    }

    /** True when the container has at least one item and every item in it is selected. */
    public static boolean isAllSelected(ItemContainer container) {
        if (container == null) {
            return false;
        }
        List children = container.getAllChildren();
        if (children.isEmpty()) {
            // A folder not listed yet is picked as a whole.
            return isSelected(container);
        }
        for (Object child : children) {
            if (child instanceof ItemContainer) {
                if (!isAllSelected((ItemContainer) child)) {
                    return false;
                }
            } else if (child instanceof ContentItem2 && !isSelected((ContentItem2) child)) {
                return false;
            }
        }
        return true;
    }

    /** Marks the item, and for a container every item inside it. */
    public static void markTree(ContentItem2 item, boolean selected) {
        markSelected(item, selected);
        if (item instanceof AppGroup) {
            for (Object child : ((AppGroup) item).getAllChildren()) {
                if (child instanceof ContentItem2) {
                    markTree((ContentItem2) child, selected);
                }
            }
        }
    }

    public final void setItemSelected(ContentItem2 item, boolean selected) {
        markTree(item, selected);
    }

    public final void setSelected(ContentItem2 item, boolean selected) {
        setItemSelected(item, selected);
    }

    public final void setChecked(ContentItem2 item, boolean checked) {
        setItemSelected(item, checked);
    }

    /** Replaces the list of items the page shows. */
    public final void setItems(ArrayList list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /** Adds items the page now lists (register is the same). */
    public final void register(ArrayList list) {
        addItems(list);
    }

    public final void addItems(ArrayList list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    /** Drops the selection of every known item. */
    public final void clear() {
        for (ContentItem2 item : items) {
            markSelected(item, false);
        }
        refresh();
    }

    /**
     * The user toggled one item: flips its state and tells the callback. A container is handled as
     * a group.
     */
    public final boolean toggle(View view, ContentItem2 item) {
        if (item instanceof ItemContainer) {
            ItemContainer container = (ItemContainer) item;
            boolean select = !isAllSelected(container);
            setItemSelected(container, select);
            refresh();
            if (itemCallback != null) {
                itemCallback.detachView(view, select, container);
            }
            return select;
        }
        boolean select = !isSelected(item);
        setItemSelected(item, select);
        refresh();
        if (itemCallback != null) {
            itemCallback.attachView(view, select, item);
        }
        return select;
    }

    /** Redraws the adapters so check marks follow the state. */
    public final void refresh() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (expandAdapter != null) {
            expandAdapter.notifyDataSetChanged();
        }
    }
}
