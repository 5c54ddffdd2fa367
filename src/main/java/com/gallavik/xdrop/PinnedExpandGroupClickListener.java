/*
 * Sends group clicks on an expandable list to PinnedExpandView.toggleGroup with the clicked group
 * position. It returns true so the list's own expand and collapse handling does not run.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.ExpandableListView;

import com.gallavik.xdrop.widget.PinnedExpandView;

public final class PinnedExpandGroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final PinnedExpandView expandView;

    public PinnedExpandGroupClickListener(PinnedExpandView expandView) {
        this.expandView = expandView;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView expandableListView, View view, int n, long l) {
        PinnedExpandView.toggleGroup(this.expandView, n);
        return true;
    }
}
