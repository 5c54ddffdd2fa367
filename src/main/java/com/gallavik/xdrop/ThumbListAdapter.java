/*
 * Adapter for a list of photo thumbnails held in an ItemListHolder; a null holder acts as an empty
 * list. getView reuses row views through a holder kept in the row's tag and loads the photo
 * thumbnail for the row's position. It marks the row at the list view's selected position with a
 * primary-colour border and the other rows with a transparent one.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallavik.xdrop.widget.ScrollListView;

public final class ThumbListAdapter extends BaseAdapter {
    public final Context context;
    public ItemListHolder items;
    public ScrollListView listView;

    public ThumbListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // A null holder or an out-of-range position gives null instead of throwing, and getView
        // then returns the row unfilled.
        if (items == null) {
            return null;
        } else if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are simply positions, so a row's id changes when items shift.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewItem holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.player_thumb_list_item, null);
            holder = new CheckIndicatorView();
            holder.view = convertView.findViewById(R.id.player_thumb_item);

            convertView.setTag(holder);
        } else {
            holder = (CheckIndicatorView) convertView.getTag();
        }

        final FileItem item = (FileItem) getItem(position);
        if (item == null) {
            return convertView;
        }

        holder.position = position;
        // The thumbnail is the photo at the same position of items.
        MediaImageLoader.displayPhotoThumb(holder.view.getContext(), (FileItem) items.get(holder.position),
                (ImageView) holder.view, ImageTypeUtil.defaultIconForType(ContentType.PHOTO));
        // listView must be set before rows are drawn. The border is set on every bind, so a
        // recycled row does not keep a stale highlight: with position 3 selected, only row 3 gets
        // primary_color.
        AppUtils.setBackgroundSafe(convertView.findViewById(R.id.thumb_item_border),
                        position == listView.getSelectedItemPosition() ? R.color.primary_color : android.R.color.transparent);
        return convertView;
    }
}
