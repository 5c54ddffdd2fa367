package com.gallavik.xdrop;

import android.view.View;
import android.widget.TextView;

/** Views of one language row; position indexes LanguageAdapter.keys. */
public final class LanguageViewHolder {
    public View row;
    public TextView nameView;
    public TextView checkView;
    public int position;
    public String text;
}
