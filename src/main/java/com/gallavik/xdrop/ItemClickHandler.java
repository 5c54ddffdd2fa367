package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.BaseContentView;

/**
 * Tap on a row (or its icon) of a plain content list: the row's item goes into or out of the
 * selection of the page showing the list. The operation button of a row does the same for a
 * folder row, so a whole folder can be picked.
 */
public final class ItemClickHandler implements View.OnClickListener {
    public final ListAdapter2 adapter;
    public final boolean operation;

    public ItemClickHandler(ListAdapter2 adapter, boolean operation) {
        this.adapter = adapter;
        this.operation = operation;
    }

    @Override
    public void onClick(View view) {
        BaseContentView owner = adapter.owner;
        ContentNode holder = ClickListener2.holderOf(view);
        if (owner == null || holder == null || holder.item == null) {
            return;
        }
        if (operation && holder.item instanceof ItemContainer) {
            owner.onItemLongClick(view, false, (ItemContainer) holder.item);
        } else {
            owner.onItemClick(view, false, holder.item);
        }
    }
}
