/*
 * List adapter for a set of chosen share items. addItem and removeItem change the backing list
 * only when membership changes, and then refresh the list. getView binds one row per item: a name,
 * a size, an icon, a category label icon and a delete button. App items in the APP category show a
 * group label instead of their name. The size is loaded in the background for albums, read from
 * the file for files, and summed over the children for app groups.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public final class GiftBoxAdapter extends ContentListAdapter {

    public ChangeListener imageLoader;

    /**
     * Duplicates are ignored via contains, so this path never adds an item twice and never
     * triggers a needless refresh.
     */
    public final void addItem(ContentItem2 item) {
        if(items.contains(item)) {
        } else {
            this.items.add(item);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Absent items are left alone, so removing them causes no refresh.
     */
    public final void removeItem(ContentItem2 item) {
        if(!this.items.contains(item)) {
        } else {
            this.items.remove(item);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns the recycled view unchanged, which may be null.
        if(position >= this.items.size()) {
            return convertView;
        } else {
            Context context = this.context;
            GiftBoxViewHolder holder;
            // A new row inflates the layout once and stores its child views in a holder set as the
            // view's tag. A recycled row gets its holder back from the tag instead of calling
            // findViewById again.
            if(convertView == null) {
                holder = new GiftBoxViewHolder();
                convertView = View.inflate(context, R.layout.share_content_gift_box_item, (ViewGroup) null);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.item_size);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.child_item_del);
                holder.iconView = convertView.findViewById(R.id.item_icon);
                holder.dividerView = convertView.findViewById(R.id.bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (GiftBoxViewHolder) convertView.getTag();
            }

            // 8 and 0 are View.GONE and View.VISIBLE, so only the last row hides its bottom
            // divider.
            holder.dividerView.setVisibility(position == this.items.size() - 1?8:0);
            holder.position = position;
            ContentItem2 item = (ContentItem2) this.items.get(position);
            holder.key = item.key;
            holder.item = item;
            ContentType category = item.category;
            // An app item in the APP category is labelled by appType: 1 is the system group, 2 is
            // apps and 3 is APKs. Any other value leaves the label null, which clears the text.
            if(item instanceof AppItem && category == ContentType.APP) {
                TextView nameView = holder.nameView;
                int appType = ((AppItem)item).appType;
                PackageType systemApp = PackageType.SYSTEM_APP;
                String label = null;
                if(appType == 1) {
                    label = context.getString(R.string.share_content_apps_group_system);
                } else if(appType == 2) {
                    label = context.getString(R.string.common_content_apps);
                } else if(appType == 3) {
                    label = context.getString(R.string.common_content_apks);
                }

                nameView.setText(label);
            } else {
                holder.nameView.setText(item.name);
            }

            // An album's size is not known here, so the size view is hidden. A FileSizeLoader,
            // given the album, the row position and the holder, works it out off the calling
            // thread.
            if(item instanceof AlbumNode) {
                AlbumNode album = (AlbumNode) item;
                holder.sizeView.setVisibility(8);
                int itemPosition = holder.position;
                LazyTasks.runInBackground(new FileSizeLoader(this, album, itemPosition, holder));
                MediaImageLoader.loadResourceId(FileSizeUtils.getRequestManager(context), ImageTypeUtil.getCategoryIcon(category), (ImageView) holder.iconView);
            } else if(item instanceof FileItem) {
                FileItem file = (FileItem) item;
                // A file's size is read and formatted directly, and the size view is made visible
                // again in case a recycled row had hidden it.
                long size = file.getSize();
                holder.sizeView.setVisibility(0);
                holder.sizeView.setText(FileSizeUtils.formatSize(size));
                holder.iconView.setTag(R.id.corner, Integer.valueOf(5));
                MediaImageLoader.displayByType(holder.iconView.getContext(), file, (ImageView) holder.iconView, ImageTypeUtil.getFileIcon(file));
            } else if(item instanceof AppGroup) {
                AppGroup group = (AppGroup) item;
                holder.sizeView.setVisibility(0);
                // A group's size is the sum of its children's sizes, each cast to FileItem. An
                // empty group shows 0.
                long totalSize = 0L;
                Iterator iterator = group.items.iterator();

                while(iterator.hasNext()) {
                    FileItem file = (FileItem) iterator.next();
                    totalSize += file.getSize();
                }

                holder.sizeView.setText(FileSizeUtils.formatSize(totalSize));
                MediaImageLoader.loadResourceId(FileSizeUtils.getRequestManager(context), ImageTypeUtil.getCategoryIcon(category), (ImageView) holder.iconView);
            }

            // A file takes its label icon category from ContentTypeResolver, while other items
            // keep their own category.
            ContentType iconCategory = item instanceof FileItem ? ContentTypeResolver.resolveCategory((FileItem) item) : category;

            AppUtils.setDrawableLeft(holder.sizeView, ImageTypeUtil.getCategoryLabelIcon(iconCategory), R.dimen.common_3);
            // The delete listener is rebuilt on every bind because a recycled row may now show a
            // different item.
            holder.deleteView.setOnClickListener(new ItemActionListener(this, item, 0));
            convertView.setOnClickListener(this.clickListener);
            convertView.setOnLongClickListener(longClickListener);
            return convertView;
        }
    }

    public GiftBoxAdapter(Context context, ContentType category, List items) {
        super(context, category, items);
    }
}
