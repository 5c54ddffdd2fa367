package com.gallavik.xdrop;

import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.widget.CapButton;

/** Views of one settings row and the item bound to it; tagged on the row and on its switch. */
public final class SettingItemHolder {
    public SettingItem item;
    public TextView titleView;
    public TextView messageView;
    public ImageView tipView;
    public CapButton slipButton;
    public TextView categoryView;
    public ImageView arrowView;
}
