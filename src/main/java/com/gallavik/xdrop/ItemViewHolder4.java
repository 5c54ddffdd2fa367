package com.gallavik.xdrop;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder4 extends ViewItem
{

    public TextView titleView;
    public TextView subtitleView;
    public View dividerView;
    public View iconView;
    /** The row's item (a NaviMenuItem in the drawer). */
    public Object menuItem;

    /**
     * Plain holder; its fields are filled by whoever inflates the row.
     */
    public ItemViewHolder4()
    {
    }
}
