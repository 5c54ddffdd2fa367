/*
 * Forwards adapter data events to a ScrollListView: a change marks its data as changed and
 * triggers a redraw and layout, while an invalidation resets the list and removes its child views.
 */
package com.gallavik.xdrop;

import android.database.DataSetObserver;
import android.view.View;

import com.gallavik.xdrop.widget.ScrollListView;

public final class ScrollListViewObserver extends DataSetObserver {
    public final ScrollListView listView;

    public ScrollListViewObserver(ScrollListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onChanged() {
        // Locks on the list itself, so it excludes other code synchronizing on the same view.
        synchronized (this.listView) {
            this.listView.dataChanged = true;
        }

        View emptyView = this.listView.getEmptyView();
        // AdapterView shows a list with no empty view on every refresh; a hidden list stays hidden.
        if (emptyView != null) this.listView.setEmptyView(emptyView);

        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        synchronized (this.listView) {
            // Reset runs before the children are removed, while the lock is still held.
            this.listView.reset();
            this.listView.removeAllViewsInLayout();
            this.listView.requestLayout();
        }
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
