/*
 * Binds a MessageEntry to a row: its label goes into textView, and contentView is shown only when
 * the entry is read. bind stores the object in data and then casts it, so it must receive a
 * MessageEntry. update ignores observable notifications.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;

public final class ItemViewHolder3 extends ExpandChild {

    public TextView textView;
    public View contentView;
    /** The message block, its text and the margin below it (the text and margin are bound). */
    public View messageContainer;
    public TextView messageView;
    public View marginArea;

    public ItemViewHolder3(Context context, View view) {
        super(context, view);
    }

    @Override
    public final void update(Observable observable, Object entry) {
    }

    @Override
    public final void bind(BaseException object) {
        this.data = object;
        MessageEntry messageEntry = (MessageEntry) object;
        this.textView.setText(messageEntry.label);
        contentView.setVisibility(messageEntry.read ? View.VISIBLE : View.GONE);
    }

}
