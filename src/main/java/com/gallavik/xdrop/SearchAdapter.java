/*
 * Binds search results to list rows, reusing the file-list row layout with its operation button
 * hidden. getView inflates a row only when the recycled view lacks a FileItemHolder tag, then
 * refreshes the holder with the current position and item. File items get a size line and an icon
 * loaded by MediaImageLoader, while other items show only their name. The check mark comes from
 * SelectionManager's shared selection state, so a pick made on another page shows here too.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Results of a content search: one row per found app, song, video or file with icon, name, size
 * and check mark; tapping a row picks or drops it.
 */
public final class SearchAdapter extends ListAdapter2 {

    public SearchAdapter(Context context, ContentType contentType, List items) {
        super(context, contentType, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items are not bound; the recycled view is returned as it is
        // instead of letting items.get throw.
        if (position >= items.size()) {
            return convertView;
        }
        FileItemHolder holder;
        // A row recycled from another layout carries a different tag, so it is rebuilt rather than
        // cast to FileItemHolder.
        if (convertView == null || !(convertView.getTag() instanceof FileItemHolder)) {
            convertView = View.inflate(context, R.layout.content_file_list_item, null);
            holder = new FileItemHolder();
            holder.iconView = convertView.findViewById(R.id.item_icon);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.content_file_list_item_check);
            holder.titleText = (TextView) convertView.findViewById(R.id.content_file_list_item_name);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.content_file_list_item_size);
            View operation = convertView.findViewById(R.id.operation);
            if (operation != null) {
                operation.setVisibility(View.GONE);
            }
            holder.view = convertView;
            convertView.setTag(holder);
            // Listeners are attached only when the row is made. A recycled row keeps them while
            // its holder's position, item and id are rewritten below.
            convertView.setOnClickListener(itemClickListener);
            convertView.setOnLongClickListener(longClickListener);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }
        ContentItem2 item = (ContentItem2) items.get(position);
        holder.position = position;
        holder.item = item;
        holder.itemId = item.id;
        holder.titleText.setText(item.name);
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(SizeFormatter.formatSize(file.getSize()));
            if (holder.iconView instanceof ImageView) {
                MediaImageLoader.displayForSource(getSource(), context, file, (ImageView) holder.iconView, R.drawable.common_file_default_icon);
            }
        } else {
            // Non-file items have no size, so the line is hidden. It is made visible again when
            // the same row is reused for a file.
            holder.subtitleText.setVisibility(View.GONE);
        }
        holder.updateCheck(SelectionManager.isSelected(item), checkMode, checkedItems);
        return convertView;
    }
}
