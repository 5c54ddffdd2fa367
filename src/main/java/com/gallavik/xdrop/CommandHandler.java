/*
 * Draws the user drop-down rows in code: a row is built once, reused by the list, and refilled on
 * each call with the user at that position, showing the name or else the user id, plus an avatar
 * from the avatar loader.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the transfer screen's user drop-down: one row per connected user (avatar and name).
 * Rows are clickable only while enabled (the sending side); emptyVisible tells the list whether
 * to show its empty hint while nobody is connected.
 */
public final class CommandHandler extends ListBaseAdapter<ArrayList<UserRequest>> {
    public boolean enabled;
    public boolean emptyVisible;
    public Object callback;
    public TransportService service;

    public CommandHandler(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag answers every position, so clearing it makes the whole list unclickable at
        // once.
        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Eight density-independent pixels converted to pixels; at density 2.0 this is 16, so
            // the icon below is 80 pixels square.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            icon.setId(R.id.icon);
            int size = pad * 5;
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setId(R.id.name);
            name.setPadding(pad, 0, 0, 0);
            // Zero width with weight 1 lets the name fill whatever width the icon leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        UserRequest user = items.get(position);
        ((TextView) row.findViewById(R.id.name)).setText(user.name != null ? user.name : user.userId);
        AvatarImageLoader.loadAvatarOrDefault(context, user, (ImageView) row.findViewById(R.id.icon));
        // Mirrors the flag on the row itself so its drawn state matches isEnabled.
        row.setEnabled(enabled);
        return row;
    }
}
