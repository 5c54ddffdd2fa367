/*
 * Lays out the apps page as an expandable grid: each group's items are packed into rows of
 * columnCount cells, so every child position is a row rather than a single item. The constructor
 * fixes columnCount and the cell width from the screen width. getChildrenCount, getChild,
 * getChildId and getChildView all turn a row number into item indices with the same arithmetic
 * (row × columnCount + cell). Cells reuse the shared click and long-click listeners, and each
 * cell's holder tells those listeners which item, group and position were tapped.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.List;

/**
 * Apps and APK files as a grid under their group headers (installed, system, not installed):
 * each child row holds columnCount cells with icon, name, size and check mark.
 */
public final class AppExpandAdapter extends BaseExpandAdapter {
    public int columnCount;

    public AppExpandAdapter(Context context, PinnedExpandView view, List groups) {
        this(context, view, ContentType.APP, groups);
    }

    public AppExpandAdapter(Context context, PinnedExpandView view, ContentType type, List groups) {
        super(context, view, type, groups);
        columnCount = computeColumnCount();
        // Must run after columnCount is set; each cell gets an equal share of the screen width.
        itemWidth = AndroidUtils.getScreenWidthOf(context) / columnCount;
    }

    /** Four columns on a phone, one more per 150dp of extra width on larger screens. */
    public final int computeColumnCount() {
        float density = context.getResources().getDisplayMetrics().density;
        // The cell size is 90dp converted to pixels, and at least 1 so the division below cannot
        // be by zero.
        int cell = Math.max(1, (int) (density * 90.0f));
        int columns = AndroidUtils.getScreenWidthOf(context) / cell;
        // For example, at density 2.0 a cell is 180px, so a 1080px-wide screen gives 6 columns; a
        // narrower result is raised to 4.
        return Math.max(4, columns);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ItemContainer group = groupAt(groupPosition);
        if (group == null) {
            return 0;
        }
        int size = group.items.size();
        // Rounds up so a partly filled last row still counts; 10 items in 4 columns give 3 rows.
        return size / columnCount + (size % columnCount != 0 ? 1 : 0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ItemContainer group = groupAt(groupPosition);
        // A row stands for its first item, so row 2 of 4 columns returns item 8; it is null past
        // the end or for a missing group.
        int index = childPosition * columnCount;
        if (group == null || index >= group.items.size()) {
            return null;
        }
        return group.getItem(index);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Offsets the group's own id by the item index of the row's first cell.
        return super.getChildId(groupPosition, 0) + (long) childPosition * columnCount;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int span = columnCount;
        LinearLayout row;
        // A recycled row is reused only if it was built for the current column count and carries
        // the holder array; any other view is rebuilt.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == span
                && convertView.getTag() instanceof FileItemHolder[]) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            FileItemHolder[] holders = new FileItemHolder[span];
            for (int i = 0; i < span; i++) {
                View cell = View.inflate(context, R.layout.content_app_expand_grid_item, null);
                // Zero width with weight 1 makes all cells share the row equally.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                FileItemHolder holder = new FileItemHolder();
                holder.iconView = cell.findViewById(R.id.item_icon);
                holder.checkIcon = (ImageView) cell.findViewById(R.id.item_check);
                holder.titleText = (TextView) cell.findViewById(R.id.grid_apps_name);
                holder.subtitleText = (TextView) cell.findViewById(R.id.grid_apps_size);
                holder.category = ContentType.APP;
                holder.view = cell;
                cell.setTag(holder);
                cell.setOnClickListener(clickListener);
                cell.setOnLongClickListener(longClickListener);
                holders[i] = holder;
            }
            row.setTag(holders);
        }
        FileItemHolder[] holders = (FileItemHolder[]) row.getTag();
        ItemContainer group = groupAt(groupPosition);
        int first = (int) getChildId(groupPosition, childPosition);
        for (int i = 0; i < span; i++) {
            int index = childPosition * span + i;
            View cell = row.getChildAt(i);
            if (group == null || index >= group.items.size()) {
                // INVISIBLE rather than GONE keeps the empty cells in the last row holding their
                // space, so the filled cells keep the same width as in full rows.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            FileItem item = group.getItem(index);
            FileItemHolder holder = holders[i];
            // The position counts from the row's first item id, so the listeners see each cell's
            // own item index.
            holder.position = first + i;
            holder.item = item;
            holder.itemId = item.id;
            holder.folder = group;
            holder.container = group;
            holder.titleText.setText(item.name);
            holder.subtitleText.setText(SizeFormatter.formatSize(item.getSize()));
            updateCheckState(holder, SelectionManager.isSelected(item));
            if (holder.iconView instanceof ImageView) {
                MediaImageLoader.displayForSource(getSource(), context, item, (ImageView) holder.iconView, R.drawable.common_app_default_icon);
            }
        }
        return row;
    }
}
