/*
 * Builds one row view per video under its group header, reusing a recycled view only when its tag
 * is a FileItemHolder and otherwise inflating the layout, filling the holder's view fields and
 * attaching the click listeners once. On every call it then binds the holder to the group from
 * groupAt and the item from getChild. It sets the row's texts, its divider and its check state,
 * and starts the thumbnail load.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.List;

/**
 * Videos under their group headers (a date or an album): one row per video with thumbnail, name,
 * duration, size and check mark.
 */
public final class ExpandAdapter2 extends BaseExpandAdapter {

    public ExpandAdapter2(Context context, PinnedExpandView view, List groups) {
        super(context, view, ContentType.VIDEO, groups);
        checkMode = 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FileItemHolder holder;
        // A recycled view tagged with anything else is not reused, so the cast in the else branch
        // cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof FileItemHolder)) {
            convertView = View.inflate(context, R.layout.content_video_expand_list_item, null);
            holder = new FileItemHolder();
            holder.iconView = convertView.findViewById(R.id.item_icon);
            holder.iconView.setTag(R.id.corner, Integer.valueOf(5));
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_check);
            holder.titleView = (TextView) convertView.findViewById(R.id.video_time);
            holder.titleText = (TextView) convertView.findViewById(R.id.video_name);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.video_size);
            // The field named checkView holds the bottom divider line, which is shown or hidden
            // per row below.
            holder.checkView = convertView.findViewById(R.id.bottom_line);
            holder.category = ContentType.VIDEO;
            holder.view = convertView;
            convertView.setTag(holder);
            // The listeners are attached only when the view is inflated, and a recycled view keeps
            // them.
            convertView.setOnClickListener(clickListener);
            convertView.setOnLongClickListener(longClickListener);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }
        ItemContainer group = groupAt(groupPosition);
        FileItem item = (FileItem) getChild(groupPosition, childPosition);
        // A missing child returns the view unchanged, so a recycled row still shows what it was
        // last bound to.
        if (item == null) {
            return convertView;
        }
        // The last child of a group gets no divider under it.
        holder.checkView.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        // The child id from getChildId is narrowed to int.
        holder.position = (int) getChildId(groupPosition, childPosition);
        holder.item = item;
        holder.itemId = item.id;
        holder.folder = group;
        holder.container = group;
        holder.titleText.setText(item.name);
        holder.subtitleText.setText(SizeFormatter.formatSize(item.getSize()));
        // Only a VideoInfo carries a duration; any other FileItem shows a duration formatted from
        // 0.
        long duration = item instanceof VideoInfo ? ((VideoInfo) item).duration : 0L;
        holder.titleView.setText(SizeFormatter.formatDuration(duration));
        // The check state is read from SelectionManager on every bind, so a recycled row never
        // keeps an earlier item's mark.
        updateCheckState(holder, SelectionManager.isSelected(item));
        // iconView is found as a plain View, so the loader runs only when it really is an
        // ImageView.
        if (holder.iconView instanceof ImageView) {
            MediaImageLoader.displayForSource(getSource(), context, item, (ImageView) holder.iconView, R.drawable.common_file_default_icon);
        }
        return convertView;
    }
}
