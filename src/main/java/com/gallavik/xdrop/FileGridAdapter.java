/*
 * Adapts a list of content items in one of two layouts. For the PHOTO type each adapter row is a
 * horizontal LinearLayout of columnCount cells, and for any other type each row shows one item.
 * For photos, updateColumns sizes the grid from the screen width, getCount reports rows rather
 * than items, and getView maps each cell to item index position*columnCount+column. Photo cells
 * share one click listener, and each cell or row keeps its PhotoCheckOffIcon2 holder in its view
 * tag so it can be reused.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class FileGridAdapter extends ListAdapter2 {
  /**
   * Stays 1 unless updateColumns runs, so non-photo lists count exactly one row per item.
   */
  public int columnCount = 1;
  public int columnWidth = 0;
  public int rowHeight = 0;
  public final ClickDispatcher clickListener = new ClickDispatcher(18, this);
  public final ContentType type;

  public FileGridAdapter(Context context, ArrayList arrayList, ContentType contentType) {
    super(context, contentType, arrayList);
    this.type = contentType;
    if (contentType == ContentType.PHOTO)
      updateColumns(); 
  }
  
  /**
   * Fits as many cells of the dimen width as the screen holds, then widens them to share the
   * leftover width. Example: a 1080px screen with a 320px dimen gives 3 columns, each 360px wide
   * and 360px tall.
   */
  public final void updateColumns() {
    this.columnWidth = (int)this.context.getResources().getDimension(R.dimen.photo_grid_column_width);
    this.columnCount = AndroidUtils.getScreenWidthOf(this.context) / this.columnWidth;
    this.columnWidth = AndroidUtils.getScreenWidthOf(this.context) / this.columnCount;
    // Multiplying by 5 and dividing by 5 leaves the width unchanged, so cells are square.
    this.rowHeight = this.columnWidth * 5 / 5;
  }
  
  @Override
  public final int getCount() {
    // Ceiling division: 7 items over 3 columns give 2 full rows plus one partial row, so the count
    // is 3.
    int index = this.items.size() / this.columnCount;
    return (this.items.size() % this.columnCount != 0) ? (index + 1) : index;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    PhotoCheckOffIcon2 holder = null;

    if (type == ContentType.PHOTO) {
      // 使用 ViewHolder 模式，展开的网格项视图
      PhotoCheckOffIcon2[] viewHolders = new PhotoCheckOffIcon2[columnCount];
      if (view == null) {
        // 创建行容器
        LinearLayout gridRow = new LinearLayout(context);
        view = gridRow;
        gridRow.setOrientation(LinearLayout.HORIZONTAL);
        gridRow.setPadding(3, 0, 3, 0);
        // 配置列布局参数
        LinearLayout.LayoutParams columnParams =
                new LinearLayout.LayoutParams(0, rowHeight, 1f);
        for (int i = 0; i < columnCount; i++) {
          // 创建新的网格项
          View itemView = View.inflate(context, R.layout.content_photo_expand_grid_item, null);
          // 添加到行
          gridRow.addView(itemView, columnParams);
          // 初始化 ViewHolder
          viewHolders[i] = new PhotoCheckOffIcon2();
          viewHolders[i].iconView = itemView.findViewById(R.id.item_icon);
          viewHolders[i].iconView.setTag(R.id.corner, 5);
          viewHolders[i].checkView = (ImageView) itemView.findViewById(R.id.item_check);
          // 将 ViewHolder 关联到列项
          itemView.setTag(viewHolders[i]);
        }
        // 复用行视图
      } else {
        LinearLayout gridRow = (LinearLayout) view;
        //行列不匹配时重建
        if (gridRow.getChildCount() != columnCount) {
          // 清空并重建行
          gridRow.removeAllViews();
          gridRow.setOrientation(LinearLayout.HORIZONTAL);
          gridRow.setPadding(3, 0, 3, 0);
          // 配置列布局参数
          LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, rowHeight, 1f);

          for (int i = 0; i < columnCount; i++) {
            // 创建新的网格项
            View itemView = View.inflate(context, R.layout.content_photo_expand_grid_item, null);
            // 添加到行
            gridRow.addView(itemView, columnParams);
            // 初始化 ViewHolder
            viewHolders[i] = new PhotoCheckOffIcon2();
            viewHolders[i].iconView = itemView.findViewById(R.id.item_icon);
            viewHolders[i].iconView.setTag(R.id.corner, 5);
            viewHolders[i].checkView = (ImageView) itemView.findViewById(R.id.item_check);
            // 将 ViewHolder 关联到列项
            itemView.setTag(viewHolders[i]);
          }
        } else {
          // 从现有项复用 ViewHolder
          for (int i = 0; i < columnCount; i++) {
            // Works only because every cell was tagged with its holder when the row was built.
            viewHolders[i] = (PhotoCheckOffIcon2) gridRow.getChildAt(i).getTag();
          }
        }
      }

      // 处理每个列项
      for (int i = 0; i < columnCount; i++) {
        // Example: row 2 with 3 columns at column 1 gives item index 7.
        int dataIndex = (position * columnCount) + i;
        View itemView = ((ViewGroup)view).getChildAt(i);

        // Cells past the end of the list in the last row use INVISIBLE rather than GONE, so they
        // keep their weighted width and the other cells stay aligned.
        if (dataIndex >= items.size()) {
          // 数据项之外，隐藏此项
          itemView.setVisibility(View.INVISIBLE);
        } else {
          // 获取项目并进行类型转换
          ContentItem2 item = (ContentItem2) items.get(dataIndex);

          // The grid shows only FileItem entries, and any other kind leaves a blank cell.
          if (item instanceof FileItem) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(clickListener);
            //设置 ViewHolder 数据
            holder = viewHolders[i];
            // The holder stores the flat item index, not the row position passed to getView.
            holder.position = dataIndex;  // 设置位置
            FileItem fileItem = (FileItem) item;
            holder.itemId = fileItem.id;
            holder.item = fileItem;  // 设置内容项
            // 使用 ImageLoader 显示图像
            MediaImageLoader.displayByType(holder.iconView.getContext(), fileItem, (ImageView) viewHolders[i].iconView, ImageTypeUtil.iconForCategory(this.contentType));
          } else {
            itemView.setVisibility(View.INVISIBLE);
          }
        }
      }

      // 返回行视图
      return view;
    } 
    // List layout: the holder is rebound to the view's children on every call, whether the view is
    // new or recycled.
    if (view == null)
      view = View.inflate(this.context, R.layout.content_file_list_item, null); 
    else
      holder = (PhotoCheckOffIcon2)view.getTag(); 
    // A recycled view whose tag is not a holder gets a fresh holder.
    if (holder == null)
      holder = new PhotoCheckOffIcon2(); 
    holder.iconView = view.findViewById(R.id.item_icon);
    holder.iconView.setTag(R.id.corner, 5);
    holder.checkIcon = (ImageView)view.findViewById(R.id.content_file_list_item_check);
    holder.titleText = (TextView)view.findViewById(R.id.content_file_list_item_name);
    holder.subtitleText = (TextView)view.findViewById(R.id.content_file_list_item_size);
    view.setTag(holder);
    holder.position = position;
    // A position past the end of the items leaves the view's text and icon unbound.
    if (position < this.items.size()) {
      ContentItem2 info = (ContentItem2)this.items.get(position);
      holder.item = info;
      holder.itemId = info.id;
      holder.titleText.setText(info.name);
      TextView textView = holder.subtitleText;
      boolean isFile = info instanceof FileItem;
      // Folders and other non-file items show empty size text.
      textView.setText(isFile ? SizeFormatter.formatSize(((FileItem)info).getSize()) : "");
      // The check mark is on only for files that ApkStorage reports as selected.
      holder.updateCheck((isFile && ApkStorage.isSelected(info)), true, 0);
      if (isFile) {
        MediaImageLoader.displayByType(holder.iconView.getContext(), (FileItem)info, (ImageView)holder.iconView, ImageTypeUtil.iconForFile((FileItem)info));
      } else if (info instanceof ItemContainer) {
        // Containers get a fixed icon chosen by their type instead of a loaded thumbnail.
        MediaImageLoader.loadResourceId(SizeFormatter.resolveContext(this.context), ImageTypeUtil.iconForType(info.type), (ImageView)holder.iconView);
      } 
    } 
    return view;
  }
}
