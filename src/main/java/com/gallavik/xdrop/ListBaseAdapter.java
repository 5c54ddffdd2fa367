package com.gallavik.xdrop;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the adapters over one list of rows: the count (a null list is empty), the item at a
 * position (null off the ends) and the position as id. L is the list's type the callers see.
 */
public abstract class ListBaseAdapter<L extends List> extends BaseAdapter {
    public final Context context;
    public final L items;

    public ListBaseAdapter(Context context, L items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
