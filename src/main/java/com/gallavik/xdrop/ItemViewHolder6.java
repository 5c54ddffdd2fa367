/*
 * Holds a title view and an icon view, both null until assigned.
 */
package com.gallavik.xdrop;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder6 {
    public TextView title;
    public ImageView icon;
}
