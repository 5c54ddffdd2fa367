package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.SelectFragment;

/**
 * The remove button of a gift box row (kind 0): the pick leaves the basket, the pages show it
 * unpicked, and the basket button shows the new count.
 */
public final class ItemActionListener implements View.OnClickListener {
    public final GiftBoxAdapter adapter;
    public final ContentItem2 item;
    public final int kind;

    public ItemActionListener(GiftBoxAdapter adapter, ContentItem2 item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SelectFragment fragment = adapter.context instanceof TransActivity
                ? ((TransActivity) adapter.context).selectFragment : null;
        if (fragment != null && fragment.selectController != null) {
            fragment.selectController.remove(item);
        } else {
            SelectionManager.markSelected(item, false);
            adapter.removeItem(item);
        }
        SelectionManager.markTree(item, false);
        SelectionManager.refreshAll();
        if (fragment != null && fragment.selectController != null) {
            fragment.updateSelectionButtons();
        }
    }
}
