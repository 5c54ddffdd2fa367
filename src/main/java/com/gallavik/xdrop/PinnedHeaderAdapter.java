package com.gallavik.xdrop;

/**
 * Marks a list adapter whose rows fall into sections with a header that a sectioned list view
 * (IndexListView, IndexableListView) pins over its top rows.
 */
public interface PinnedHeaderAdapter {
}
