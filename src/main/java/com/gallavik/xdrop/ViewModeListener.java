package com.gallavik.xdrop;

import android.view.View;

/**
 * Told by a content page when the user picks or drops an item or a whole group, so the owner of
 * the pages (the content pager) can move it into or out of the selection.
 */
public interface ViewModeListener {
    /** An item was picked (selected true) or dropped (selected false); view is its row or cell. */
    void onItemClick(View view, boolean selected, ContentItem2 item);

    /** A whole group was picked or dropped. */
    void detach(View view, boolean selected, ItemContainer container);

    /** A page of the given type now lists count items. */
    void onContentType(ContentType type, int count);

    /** The selection changed without a single item to name. */
    void onSelectionChanged();
}
