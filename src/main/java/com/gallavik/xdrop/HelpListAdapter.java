/*
 * Draws each HelpItem in the platform's one-line list row, reusing a recycled row when the list
 * passes one in.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Rows of the help list: one line per question, in the list's order. */
public class HelpListAdapter extends ListBaseAdapter<List<HelpItem>> {

    public HelpListAdapter(Context context, List<HelpItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The parent is given for layout parameters, but attachToRoot is false because the
            // list attaches the row itself.
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // A null item shows empty text instead of failing.
        HelpItem item = (HelpItem) getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item == null ? "" : item.title);
        return row;
    }
}
