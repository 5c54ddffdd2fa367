package com.gallavik.xdrop;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of one category row of the files page. */
public final class CategoryViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView descText;
}
