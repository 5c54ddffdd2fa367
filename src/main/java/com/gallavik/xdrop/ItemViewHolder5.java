package com.gallavik.xdrop;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder pairing a title text view with an icon image view.
 */
public final class ItemViewHolder5 {
    public TextView titleView;

    public ImageView iconView;
}
