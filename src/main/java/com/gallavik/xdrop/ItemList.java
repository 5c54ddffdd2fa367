/*
 * An immutable snapshot of a list of items, together with a count and a selected flag that is
 * always false.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

public final class ItemList {
    public final ArrayList items;
    public final int count;
    public final boolean selected;

    public ItemList(List list, int count) {
        // The list is copied, so later changes to the caller's list do not change this snapshot.
        this.items = new ArrayList(list);
        this.count = count;
        this.selected = false;
    }

    /**
     * Equality compares only the items and the selected flag. Count is ignored, and hashCode uses
     * the same two fields to stay consistent.
     */
    public final boolean equals(final Object o) {
        if(o instanceof ItemList) {
            final ItemList list = (ItemList) o;
            return this.items.equals(list.items) && this.selected == list.selected;
        }
        return false;
    }

    public final int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.selected).hashCode();
    }

    public final String toString() {
        return "{ " + this.items + " }";
    }

}
