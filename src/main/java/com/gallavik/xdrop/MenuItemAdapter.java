/*
 * Adapter that shows MenuItem entries as rows with a title and an optional icon. Rows are reused
 * through an ItemViewHolder6 stored in the view tag. Each bind first resets the title color and
 * then applies the item's color and icon settings.
 */
package com.gallavik.xdrop;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class MenuItemAdapter extends BaseAdapter {

    public final ArrayList<MenuItem> items = new ArrayList<>();

    public MenuItemAdapter() {
        AppContext.context.getResources().getDimensionPixelSize(R.dimen.common_48);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range return null, and getView shows a null item as an empty title with
        // its icon hidden.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder6 holder;
        View itemView;
        if (convertView == null) {
            holder = new ItemViewHolder6();
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_menu_item_view, parent, false);
            holder.icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            holder.title = (TextView) itemView.findViewById(R.id.menu_name);
            // The default text colors are kept in the title's tag, so a reused row can be reset
            // before this item's overrides are applied.
            holder.title.setTag(holder.title.getTextColors());
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ItemViewHolder6) itemView.getTag();
        }
        MenuItem item = (MenuItem) getItem(position);
        holder.title.setText(item == null ? "" : item.title);
        // Without this reset, a recycled row would keep the color set for an earlier item.
        holder.title.setTextColor((ColorStateList) holder.title.getTag());
        if ((item == null ? 0 : item.textColor) != 0) {
            holder.title.setTextColor(item.textColor);
        }
        // The color resource is applied after the raw color, so when both are set the resource
        // wins.
        if ((item == null ? 0 : item.textColorRes) != 0) {
            holder.title.setTextColor(
                    AppContext.context.getResources().getColorStateList(item.textColorRes));
        }
        int iconRes = item == null ? 0 : item.iconRes;
        // A nonzero icon resource shows the icon. Zero hides the icon view completely.
        if (iconRes != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            AppUtils.setImageResourceSafe(holder.icon, iconRes);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageResource(-1);
        }
        return itemView;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

}
