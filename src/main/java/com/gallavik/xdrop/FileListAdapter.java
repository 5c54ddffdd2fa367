/*
 * Single-column list adapter that binds ContentItem2 rows to the content_file_list_item layout,
 * reusing each row's FileViewHolder through the view tag. File items show a formatted size,
 * decorated according to sortCategory, and an icon loaded by file type. Other items hide the size
 * and show the file category icon. Every bind refreshes the holder's position, key, item and check
 * state and reattaches the shared click and long-click listeners.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class FileListAdapter extends ListAdapter2 {

   public boolean editing;
   /**
    * Picks the size line: BIG shows the size in color, NEW adds a colored relative date after it,
    * anything else shows plain text.
    */
   public ContentType sortCategory;


   public FileListAdapter(Context context, ContentType category, List<ContentItem2> items) {
      super(context, category, items);
   }

   @Override
   public final int getColumnCount() {
      return 1;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      // Positions past the list return the passed view unchanged, which may be null.
      if(position >= super.items.size()) {
         return view;
      } else {
         FileViewHolder holder;
         if(view == null) {
            view = View.inflate(super.context, R.layout.content_file_list_item, (ViewGroup)null);
            holder = new FileViewHolder(this);
            holder.icon = view.findViewById(R.id.item_icon);
            // Set only when the row view is created, so recycled rows keep the same corner tag.
            holder.icon.setTag(R.id.corner, Integer.valueOf(5));
            holder.check = (ImageView)view.findViewById(R.id.content_file_list_item_check);
            holder.name = (TextView)view.findViewById(R.id.content_file_list_item_name);
            holder.size = (TextView)view.findViewById(R.id.content_file_list_item_size);
            holder.operation = view.findViewById(R.id.operation);
            holder.operation.setOnClickListener(super.operationClickListener);
            // Both the operation view and the row carry the holder, so click handlers can reach
            // the row's data.
            holder.operation.setTag(holder);
            view.setTag(holder);
         } else {
            holder = (FileViewHolder)view.getTag();
         }

         // Rebound on every call because a recycled holder still carries the previous row's
         // position and item.
         holder.position = position;
         ContentItem2 item = (ContentItem2)super.items.get(position);
         holder.key = item.key;
         holder.item = item;
         holder.name.setText(item.name);
         if(item instanceof FileItem) {
            FileItem file = (FileItem)item;
            String sizeText = FileSizeUtils.formatSize(file.getSize());
            ContentType sortCategory = this.sortCategory;
            if(sortCategory == ContentType.BIG) {
               String html = HtmlUtils.wrapColor("#1777F3", sizeText);
               holder.size.setText(Html.fromHtml(html));
            } else if(sortCategory == ContentType.NEW) {
               // Two non-breaking spaces separate the size from the date inside the HTML.
               String html = sizeText + "&#160;&#160;" + HtmlUtils.wrapColor("#1777F3", GroupFactory.formatRelativeDate(AppContext.context, file.time));
               holder.size.setText(Html.fromHtml(html));
            } else {
               holder.size.setText(sizeText);
            }

            // Visibility is set back to visible because a recycled row may have been a non-file
            // row with its size gone.
            holder.size.setVisibility(0);
            GroupFactory.setDrawableLeft(holder.size, ImageTypeUtil.getTypeIcon(ContentTypeResolver.getType(file)), R.dimen.common_3);
            MediaImageLoader.displayByType(holder.icon.getContext(), file, (ImageView)holder.icon, ImageTypeUtil.getFileIcon(file));
         } else {
            holder.size.setVisibility(8);
            MediaImageLoader.loadResourceId(FileSizeUtils.imageLoader(holder.icon.getContext()), ImageTypeUtil.getCategoryIcon(ContentType.FILE), (ImageView)holder.icon);
         }

         // Check state is recomputed on each bind from the item and the adapter's check mode and
         // checked set.
         holder.bind(ReflectUtils.isChecked(item), super.checkMode, super.checkedItems);
         holder.icon.setTag(R.id.item_icon_click, holder);
         View icon = holder.icon;
         ItemClickHandler clickListener = super.itemClickListener;
         icon.setOnClickListener(clickListener);
         // Icon and row share one click listener; the icon's item_icon_click tag lets it find the
         // holder.
         view.setOnClickListener(clickListener);
         view.setOnLongClickListener(super.longClickListener);
         return view;
      }
   }
}
