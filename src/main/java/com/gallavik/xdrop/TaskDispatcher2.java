package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket of the content picker: primary is the GiftBoxAdapter listing the picks, pending the
 * activity, listeners the gift box dialog while it is shown (it reloads when the picks change).
 * A picked group (album, folder, app group) stands in the basket for its items.
 */
public class TaskDispatcher2 {
    public Object primary;
    public Object pending;
    public Object listeners;
    public ListAdapter2 adapter;

    public TaskDispatcher2(Object... a) {
    }

    private GiftBoxAdapter basket() {
        if (primary instanceof GiftBoxAdapter) {
            adapter = (GiftBoxAdapter) primary;
            return (GiftBoxAdapter) primary;
        }
        return null;
    }

    private void changed() {
        GiftBoxAdapter basket = basket();
        if (basket != null) {
            basket.notifyDataSetChanged();
        }
        if (listeners instanceof GiftBox$GiftBoxDialogFragment) {
            ((GiftBox$GiftBoxDialogFragment) listeners).loadGiftList();
        }
    }

    private static boolean contains(AppGroup group, ContentItem2 item) {
        for (Object child : group.getAllChildren()) {
            if (child == item || (child != null && child.equals(item))) {
                return true;
            }
            if (child instanceof AppGroup && contains((AppGroup) child, item)) {
                return true;
            }
        }
        return false;
    }

    /** Puts a pick in the basket; a group replaces the picks of its own items. */
    public final void bind(ContentItem2 item) {
        GiftBoxAdapter basket = basket();
        if (basket == null || item == null) {
            return;
        }
        if (item instanceof AppGroup) {
            List items = basket.items;
            for (int i = items.size() - 1; i >= 0; i--) {
                Object o = items.get(i);
                if (o != item && o instanceof ContentItem2 && contains((AppGroup) item, (ContentItem2) o)) {
                    items.remove(i);
                }
            }
        }
        SelectionManager.markSelected(item, true);
        basket.addItem(item);
        changed();
    }

    public final void bind(ItemContainer container) {
        bind((ContentItem2) container);
    }

    /**
     * Takes a pick out of the basket. An item that is in the basket only through its group turns
     * the group back into its other picked items.
     */
    public final void remove(ContentItem2 item) {
        GiftBoxAdapter basket = basket();
        if (basket == null || item == null) {
            return;
        }
        SelectionManager.markSelected(item, false);
        List items = basket.items;
        if (items.contains(item)) {
            items.remove(item);
        } else {
            for (int i = items.size() - 1; i >= 0; i--) {
                Object o = items.get(i);
                if (o instanceof AppGroup && contains((AppGroup) o, item)) {
                    AppGroup group = (AppGroup) o;
                    items.remove(i);
                    SelectionManager.markSelected(group, false);
                    for (Object child : group.getAllChildren()) {
                        if (child instanceof ContentItem2 && !child.equals(item)
                                && SelectionManager.isSelected((ContentItem2) child) && !items.contains(child)) {
                            items.add(child);
                        }
                    }
                }
            }
        }
        if (item instanceof AppGroup) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Object o = items.get(i);
                if (o instanceof ContentItem2 && contains((AppGroup) item, (ContentItem2) o)) {
                    items.remove(i);
                }
            }
        }
        changed();
    }

    public final void removeItem(ContentItem2 item) {
        remove(item);
    }

    /** Empties the basket; every page redraws without the picks. */
    public final void clearAll() {
        GiftBoxAdapter basket = basket();
        if (basket == null) {
            return;
        }
        for (Object o : new ArrayList(basket.items)) {
            if (o instanceof ContentItem2) {
                unmark((ContentItem2) o);
            }
        }
        basket.items.clear();
        changed();
        SelectionManager.refreshAll();
        if (pending instanceof com.gallavik.xdrop.trans.TransActivity) {
            com.gallavik.xdrop.trans.TransActivity activity = (com.gallavik.xdrop.trans.TransActivity) pending;
            if (activity.selectFragment != null) {
                activity.selectFragment.updateSelectionButtons();
            }
        }
    }

    private static void unmark(ContentItem2 item) {
        SelectionManager.markSelected(item, false);
        if (item instanceof AppGroup) {
            for (Object child : ((AppGroup) item).getAllChildren()) {
                if (child instanceof ContentItem2) {
                    unmark((ContentItem2) child);
                }
            }
        }
    }

    /** The gift box dialog went away. */
    public final void release() {
        listeners = null;
    }
}
