package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.BaseContentView;

/**
 * Long press on a row or cell of a content list: picks or drops the whole group the item belongs
 * to (the row's holder, found in the view's tags, names it).
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final Object adapter;

    public LongClickListener(Object adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        BaseContentView owner = ClickListener2.ownerOf(adapter);
        ContentNode holder = ClickListener2.holderOf(view);
        if (owner == null || holder == null) {
            return false;
        }
        ItemContainer group = holder.folder;
        if (group == null && holder instanceof ItemViewHolder) {
            group = ((ItemViewHolder) holder).container;
        }
        if (group != null) {
            owner.onItemLongClick(view, true, group);
        } else if (holder.item instanceof ItemContainer) {
            owner.onItemLongClick(view, false, (ItemContainer) holder.item);
        } else if (holder.item != null) {
            owner.onItemClick(view, false, holder.item);
        }
        return true;
    }
}
