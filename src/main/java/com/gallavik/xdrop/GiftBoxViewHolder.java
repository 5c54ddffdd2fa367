package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one row of the gift box list: name, size, remove button and divider. */
public final class GiftBoxViewHolder extends ItemViewHolder {
    public TextView nameView;
    public TextView sizeView;
    public ImageView deleteView;
    public View dividerView;
    public String key;
}
