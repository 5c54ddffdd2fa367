package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one received-files row and the entry it shows. */
public final class HistoryFileEntryHolder {
    public View receivedView;
    public ImageView iconView;
    public TextView nameView;
    public TextView numberView;
    public HistoryFileEntry entry;
}
