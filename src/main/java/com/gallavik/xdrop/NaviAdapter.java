package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of NaviMenuItem: the drawer list (mode 0: icon, name, "new" dot, divider) and the social
 * share grid (mode 1: the same cell without divider). Each row's tag is its ItemViewHolder4, whose
 * menuItem the click listeners read.
 */
public final class NaviAdapter extends ListBaseAdapter<List> {
    public final int mode;

    public NaviAdapter(Context context, List items, int mode) {
        super(context, items == null ? new ArrayList() : items);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder4 holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.main_navigation_item_view, null);
            holder = new ItemViewHolder4();
            holder.view = convertView;
            holder.iconView = convertView.findViewById(R.id.navi_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.navi_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.navi_desc);
            holder.dividerView = convertView.findViewById(R.id.navi_line);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder4) convertView.getTag();
        }
        Object entry = items.get(position);
        if (entry instanceof ShareMethod) {
            // A share target of the social share grid: its icon and name; a tap shares the text.
            ShareMethod method = (ShareMethod) entry;
            holder.position = position;
            ((ImageView) holder.iconView).setImageResource(method.iconRes);
            holder.titleView.setText(method.titleRes);
            holder.subtitleView.setVisibility(View.GONE);
            convertView.findViewById(R.id.navi_tip).setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            convertView.setOnClickListener(method.clickListener);
            return convertView;
        }
        NaviMenuItem item = (NaviMenuItem) entry;
        holder.position = position;
        holder.menuItem = item;
        ((ImageView) holder.iconView).setImageResource(item.iconRes);
        holder.titleView.setText(item.nameRes);
        holder.subtitleView.setVisibility(View.GONE);
        // The dot marks an item whose "new" flag is still set (PrefUtils.markRead clears it).
        convertView.findViewById(R.id.navi_tip).setVisibility(PrefUtils.getFlag(item.itemId) ? View.VISIBLE : View.GONE);
        holder.dividerView.setVisibility(mode == 0 && position < items.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
