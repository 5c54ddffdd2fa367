/*
 * Feeds a list that mixes three kinds of row held in items: CategoryEntry rows (type 0),
 * TextHolder section titles (type 1) and StorageInfo volume rows (type 2). getView picks the
 * layout by type and reuses recycled rows through a view holder kept in the row's tag. Rows that
 * can be clicked also carry their index in categoryItems or volumeItems under R.id.item_click, for
 * the click listeners to read. Callers must keep those two lists in step with the entries in
 * items.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.os.StatFs;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public final class CategoryListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Title rows whose text comes from string resources at construction.
     */
    public final TextHolder categoryTitle;
    public final TextHolder pathTitle;
    /**
     * The display list; its order is the row order and getCount, getItem and getItemId all read
     * it.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    /**
     * Click indexes come from indexOf on these lists, so an entry shown in items but missing here
     * gets index -1.
     */
    public final ArrayList<CategoryEntry> categoryItems = new ArrayList<>();
    public final ArrayList<StorageInfo> volumeItems = new ArrayList<>();
    public final View.OnClickListener volumeClickListener;
    public final View.OnClickListener categoryClickListener;

    public CategoryListAdapter(Context context, View.OnClickListener volumeClickListener, View.OnClickListener categoryClickListener) {
        this.context = context;
        this.categoryTitle = new TextHolder(context.getResources().getString(R.string.share_content_category_file_category_text_view));
        this.pathTitle = new TextHolder(context.getResources().getString(R.string.share_content_category_file_path_text_view));
        this.volumeClickListener = volumeClickListener;
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) this.items.get(position).hashCode();
    }

    @Override
    public final int getViewTypeCount() {
        // Must stay equal to the number of values getItemViewType can return (0, 1 and 2), so that
        // recycled views are only offered to rows of the same layout.
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = this.items.get(position);
        if (item instanceof TextHolder) {
            return 1;
        }
        // Anything that is neither a TextHolder nor a StorageInfo counts as type 0 and is cast to
        // CategoryEntry in getView.
        return item instanceof StorageInfo ? 2 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        long totalSpace;
        String text;
        int itemViewType = getItemViewType(position);
        CategoryViewHolder categoryViewHolder = null;
        StorageInfo storageInfo;
        if (itemViewType != 0) {
            TextViewHolder textViewHolder;
            if (itemViewType != 1) {
                if (itemViewType != 2) {
                    return null;
                }
                storageInfo = (StorageInfo) this.items.get(position);
                VolumeViewHolder volumeViewHolder;
                // A null view means a fresh inflate with no holder yet. Otherwise the holder
                // stored in the recycled view's tag is reused.
                if (view == null) {
                    view = View.inflate(this.context, R.layout.content_category_file_volume_list_item, null);
                    volumeViewHolder = null;
                } else {
                    volumeViewHolder = (VolumeViewHolder) view.getTag();
                }
                if (volumeViewHolder == null) {
                    volumeViewHolder = new VolumeViewHolder();
                    volumeViewHolder.iconView = (ImageView) view.findViewById(R.id.content_category_file_list_item_icon);
                    volumeViewHolder.nameText = (TextView) view.findViewById(R.id.content_category_file_list_item_name);
                    volumeViewHolder.descriptionText = (TextView) view.findViewById(R.id.content_category_file_list_item_description);
                    volumeViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.content_category_file_list_item_progress);
                    view.setTag(volumeViewHolder);
                }
                ImageUtils.setImageResource(volumeViewHolder.iconView, storageInfo.isPhone ? R.drawable.content_category_file_phone_icon : R.drawable.content_category_file_sdcard_icon);
                volumeViewHolder.nameText.setText(storageInfo.label);
                String path = storageInfo.path;
                try {
                    // If StatFs cannot read the path, totalSpace falls back to 0, which also
                    // zeroes the progress bar below.
                    StatFs statFs = new StatFs(path);
                    totalSpace = ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
                } catch (Exception ignored) {
                    totalSpace = 0;
                }
                long availableSpace = FileUtils.getAvailableSpace(path);
                // Used space is total minus available; the used figure is wrapped in a colour
                // before being put into the formatted string.
                text = this.context.getResources().getString(R.string.share_content_category_storage_used, HtmlUtils.wrapColor("#77baff", FileSizeUtils.formatSize(totalSpace - availableSpace)), FileSizeUtils.formatSize(totalSpace));
                volumeViewHolder.descriptionText.setText(Html.fromHtml(text));
                // Guards the division. For example, a 64 GB volume with 16 GB free gives (48 *
                // 100) / 64 = 75.
                if (totalSpace == 0) {
                    volumeViewHolder.progressBar.setProgress(0);
                } else {
                    volumeViewHolder.progressBar.setProgress((int) (((totalSpace - availableSpace) * 100) / totalSpace));
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so the divider is hidden only under the
                // last volume.
                view.findViewById(R.id.bottom_line).setVisibility(this.volumeItems.indexOf(storageInfo) == this.volumeItems.size() - 1 ? 8 : 0);
                view.setTag(R.id.item_click, this.volumeItems.indexOf(storageInfo));
                view.setOnClickListener(this.volumeClickListener);
                return view;
            }
            TextHolder textHolder = (TextHolder) this.items.get(position);
            if (view == null) {
                view = View.inflate(this.context, R.layout.content_category_file_title_item, null);
                textViewHolder = null;
            } else {
                textViewHolder = (TextViewHolder) view.getTag();
            }
            if (textViewHolder == null) {
                textViewHolder = new TextViewHolder();
                textViewHolder.textView = (TextView) view.findViewById(R.id.title);
                view.setTag(textViewHolder);
            }
            textViewHolder.textView.setText(textHolder.value);
            return view;
        }
        CategoryEntry categoryEntry = (CategoryEntry) this.items.get(position);
        // categoryViewHolder starts as null, so a freshly inflated row always gets a new holder.
        if (view == null) {
            view = View.inflate(this.context, R.layout.content_category_file_category_list_item, null);
        } else {
            categoryViewHolder = (CategoryViewHolder) view.getTag();
        }
        if (categoryViewHolder == null) {
            categoryViewHolder = new CategoryViewHolder();
            categoryViewHolder.iconView = (ImageView) view.findViewById(R.id.content_category_icon);
            categoryViewHolder.nameText = (TextView) view.findViewById(R.id.content_category_file_name);
            categoryViewHolder.descText = (TextView) view.findViewById(R.id.content_category_file_desc);
            view.setTag(categoryViewHolder);
        }
        ImageUtils.setImageResource(categoryViewHolder.iconView, categoryEntry.iconRes);
        text = this.context.getResources().getString(categoryEntry.titleRes);
        // a count of -1 means the category is still being counted
        String suffix = categoryEntry.count == -1 ? " (" + this.context.getResources().getString(R.string.common_tip_loading) + ")" : " (" + categoryEntry.count + ")";
        // Both spans cover the last suffix.length() characters, so they colour and size only the
        // count or loading suffix.
        SpannableString spannableString = new SpannableString(ModeUtils.appendSuffix(text, suffix));
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), spannableString.length() - suffix.length(), spannableString.length(), 33);
        // The true flag makes 14 a size in dip rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), spannableString.length() - suffix.length(), spannableString.length(), 33);
        categoryViewHolder.nameText.setText(spannableString);
        // The plain title is stored under R.id.name, and the category type in the name view's
        // default tag, so other code can read them from the view.
        categoryViewHolder.nameText.setTag(R.id.name, text);
        categoryViewHolder.nameText.setTag(categoryEntry.type);
        categoryViewHolder.descText.setText(this.context.getResources().getString(categoryEntry.descRes));
        view.setTag(R.id.item_click, this.categoryItems.indexOf(categoryEntry));
        view.setOnClickListener(this.categoryClickListener);
        return view;
    }
}
