/*
 * Builds plain TextView rows for the playlist held by ListBaseAdapter and colours the row whose
 * item matches selectedItem. VideoNextClickListener.playAt sets selectedItem and calls
 * notifyDataSetChanged, so the mark moves to the new item. A row tap is handed to listener.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Rows of the player's playlist: one per video, the playing one marked; a tap goes to listener. */
public class VideoPlaylistAdapter extends ListBaseAdapter<List> {

    public ContentItem selectedItem;
    public VideoPlaylistItemListener listener;

    public VideoPlaylistAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; padding, single line and middle
        // ellipsis are set once, when the row is created.
        TextView row = convertView instanceof TextView ? (TextView) convertView : null;
        if (row == null) {
            row = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        final Object item = getItem(position);
        row.setText(item instanceof ContentItem ? ((ContentItem) item).getName() : String.valueOf(item));
        // Matches by identity or by equals, so an equal item loaded again still gets the blue
        // mark; a null row item is marked when selectedItem is null too.
        row.setTextColor(item == selectedItem || (item != null && item.equals(selectedItem))
                ? Color.rgb(0x21, 0x96, 0xF3) : Color.WHITE);
        // A fresh click listener on each bind captures this row's item, so a reused row never
        // fires for the item it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item instanceof ContentItem) {
                    listener.onItemClick((ContentItem) item);
                }
            }
        });
        return row;
    }
}
