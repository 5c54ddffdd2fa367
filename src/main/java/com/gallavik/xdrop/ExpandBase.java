package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable adapters shown in a PinnedExpandView: besides the usual group and child
 * rows, a subclass can build the view pinned over the list (createView) and hear taps on a
 * group header (onItemClick).
 */
public abstract class ExpandBase extends BaseExpandableListAdapter {

    /** The view pinned at the top for the given group, or null when groups are not pinned. */
    public abstract View createView(int groupPosition, View convertView, ViewGroup parent);

    /** A tap on the header of the given group. */
    public abstract void onItemClick(int groupPosition);
}
