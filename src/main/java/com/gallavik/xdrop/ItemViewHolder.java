package com.gallavik.xdrop;

import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of one list item; nothing in this class assigns them.
 */
public class ItemViewHolder extends ContentNode {

    public View checkView;
    public View iconView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView sizeText;
    /** Id of the item shown, and the group it was listed under (the same as folder). */
    public String itemId;
    public ItemContainer container;

}
