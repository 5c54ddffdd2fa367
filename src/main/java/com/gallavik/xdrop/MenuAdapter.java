/*
 * Builds one plain TextView row per menu entry, reusing rows the list hands back. An IntBoolPair
 * entry supplies the text resource, the row id and the enabled state; any other object is shown
 * through String.valueOf and counts as enabled.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a menu dialog: each entry an IntBoolPair (string id, enabled). A disabled entry is
 * greyed and cannot be picked. Kind 0 is the content menu, kind 1 the session menu (rows with a
 * little more height).
 */
public final class MenuAdapter extends ListBaseAdapter<ArrayList> {
    public final int kind;
    /**
     * Initialised after the base constructor returns, so it names whatever list items refers to at
     * that point.
     */
    public final ArrayList itemList = items;

    public MenuAdapter(Context context, int kind) {
        super(context, new ArrayList());
        this.kind = kind;
    }

    @Override
    public long getItemId(int position) {
        Object o = items.get(position);
        // A pair's code doubles as its row id, so item clicks report the string id instead of the
        // position.
        return o instanceof IntBoolPair ? ((IntBoolPair) o).code : position;
    }

    @Override
    public boolean isEnabled(int position) {
        Object o = items.get(position);
        return !(o instanceof IntBoolPair) || ((IntBoolPair) o).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // Sizes are in dp: at density 2 the padding is 32 px and the row 96 px high, or 112 px
            // for kind 1.
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            row.setPadding(pad, 0, pad, 0);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ((kind == 1 ? 56 : 48) * density)));
        }
        Object o = items.get(position);
        if (o instanceof IntBoolPair) {
            IntBoolPair pair = (IntBoolPair) o;
            // setText with an int treats code as a string resource id.
            row.setText(pair.code);
            row.setEnabled(pair.enabled);
            row.setAlpha(pair.enabled ? 1f : 0.4f);
        } else {
            row.setText(String.valueOf(o));
            row.setEnabled(true);
            row.setAlpha(1f);
        }
        return row;
    }
}
