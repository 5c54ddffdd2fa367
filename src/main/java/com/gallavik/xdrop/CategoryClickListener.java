/*
 * Handles item clicks for a CategoryView. Mode 0 posts a CategoryClickTask with the clicked
 * position; any other mode opens the chosen category in the file view right away. Both read the
 * position from the view's R.id.item_click tag. Both do nothing until the owner has settings and a
 * fileView.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.category.CategoryView;

/**
 * item 点击
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final int mode;
    public final CategoryView owner;

    public CategoryClickListener(CategoryView fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (mode == 0) {
            if (owner.settings == null || owner.fileView == null) {
                return;
            }

            // Views without an Integer tag are ignored.
            Object tag = v.getTag(R.id.item_click);
            if (tag instanceof Integer) {
                final int position = (int) tag;
                DelayedTaskUtils.post(new CategoryClickTask(this, position));
            }
            return;
        }

        if (owner.fileView == null || owner.settings == null) {
            return;
        }

        Object tag = v.getTag(R.id.item_click);
        if (!(tag instanceof Integer)) {
            return;
        }

        int position = (int) tag;
        // Rejects stale positions; with three items, position 3 or -1 returns here.
        if (position < 0 || position >= owner.items.size()) {
            return;
        }

        CategoryEntry entry = (CategoryEntry) owner.items.get(position);
        if (entry == null) {
            return;
        }

        if (owner.uiSwitchCallBack != null) {
            ((CategoryFileView) owner.uiSwitchCallBack).setDisplayMode(2);
        }
        // The source is set first, then the content type with its path from the categories map,
        // and only then load runs, so the load sees both.
        owner.fileView.setObjectFrom(entry.contentType.objectFrom);
        owner.fileView.setContentTypeAndPath(entry.contentType, (String) owner.categories.get(entry.contentType));
        owner.fileView.load(owner.context, owner.settings, null);
    }
}
