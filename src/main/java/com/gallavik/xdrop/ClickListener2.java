package com.gallavik.xdrop;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.gallavik.xdrop.content.BaseContentView;

/**
 * Click handler shared by several owners, picked by kind: 0 a row, cell, icon or check mark of a
 * content list adapter (the item goes into or out of the selection of the page showing it, a group
 * header's check mark picks the whole group); 5 the ok button of a tips dialog, which closes it.
 */
public final class ClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ClickListener2(Object adapter) {
        this(0, adapter);
    }

    /** The page an adapter belongs to, or null while it is not shown by a page. */
    public static BaseContentView ownerOf(Object adapter) {
        if (adapter instanceof BaseExpandAdapter) {
            return ((BaseExpandAdapter) adapter).owner;
        }
        if (adapter instanceof ListAdapter2) {
            return ((ListAdapter2) adapter).owner;
        }
        return null;
    }

    /** The holder of a clicked view: its icon/check tag, or its own tag. */
    public static ContentNode holderOf(View view) {
        Object tag = view.getTag(R.id.item_icon_click);
        if (tag instanceof ContentNode) {
            return (ContentNode) tag;
        }
        tag = view.getTag();
        return tag instanceof ContentNode ? (ContentNode) tag : null;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5: {
                if (target instanceof DialogFragment) {
                    ((DialogFragment) target).dismissAllowingStateLoss();
                }
                break;
            }
            default: {
                BaseContentView owner = ownerOf(target);
                ContentNode holder = holderOf(view);
                if (owner == null || holder == null) {
                    return;
                }
                if (holder instanceof GroupHolder) {
                    owner.onItemLongClick(view, true, ((GroupHolder) holder).group);
                } else if (holder.item != null) {
                    owner.onItemClick(view, target instanceof BaseExpandAdapter, holder.item);
                }
                break;
            }
        }
    }
}
