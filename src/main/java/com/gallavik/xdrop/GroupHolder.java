package com.gallavik.xdrop;

import android.widget.TextView;

/**
 * Views of a group header row of a content expand list: the group title, its count and size line
 * and the check mark that picks the whole group.
 */
public final class GroupHolder extends ItemViewHolder {
    public int groupPosition;
    public ItemContainer group;
    public TextView countText;
}
