/*
 * Holds one mutable TextView reference and has no behaviour of its own.
 */
package com.gallavik.xdrop;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView textView;
}
