package com.gallavik.xdrop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one row of a file list: icon, check mark, name, size and the row's operation button. */
public final class FileViewHolder extends ItemViewHolder {
    public final ListAdapter2 adapter;
    public View icon;
    public ImageView check;
    public TextView name;
    public TextView size;
    public View operation;
    public String key;

    public FileViewHolder(ListAdapter2 adapter) {
        this.adapter = adapter;
    }

    /** Shows the check mark for the row's state while the list is picking. */
    public void bind(boolean checked, boolean checking, int step) {
        this.checkIcon = check;
        updateCheck(checked, checking, step);
    }
}
