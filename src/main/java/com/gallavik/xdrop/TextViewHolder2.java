/*
 * A view holder for a list item that has a single TextView.
 */
package com.gallavik.xdrop;

import android.widget.TextView;

public final class TextViewHolder2 extends ItemViewHolder {
    public TextView textView;
}
