/*
 * Backs a pinned expandable list whose layout is chosen by the constructor and kept in mode: mode
 * 0 mixes layouts per group, mode 1 is a music list and mode 2 is a photo grid. In mode 0, app
 * groups become grid rows and other groups become music or video list rows. Grid layouts pack
 * spanCount items into one child row, so getChildrenCount, getChild and getChildId convert between
 * row positions and item indexes with the same arithmetic that getChildView uses to fill a row.
 * Views are recycled through holder objects kept as view tags. Each bound holder records its item,
 * its group container and a flat position for the shared click listeners.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public final class PinnedExpandAdapter extends BaseExpandAdapter {
	/**
	 * Set once per constructor (0 mixed, 1 music list, 2 photo grid), and every override here
	 * switches on it.
	 */
	public final int mode;
	/**
	 * Items per grid row in modes 0 and 2. In mode 1 it instead selects the detail line in
	 * getChildView. Grid row counting divides by it.
	 */
	public int spanCount;

	/**
	 * Photo grid constructor (mode 2). Java picks this overload over the List one whenever the
	 * argument's static type is ArrayList, so a caller holding a List reference gets the music
	 * constructor instead.
	 */
	public PinnedExpandAdapter(Context context, PinnedExpandView expandListView, ArrayList models) {
		super(context, expandListView, ContentType.PHOTO, models);
		mode = 2;
		// This value is replaced at once by refreshSpanCount, which divides the screen width by
		// itemWidth, e.g. 1080 / 360 = 3.
		spanCount = 3;
		// Called after mode is assigned because the override branches on it; while mode still held
		// its default 0, only the superclass refresh would run.
		refreshSpanCount();
	}

	/**
	 * Mixed mode (0) for any content type. Each group's own type then picks its row layout.
	 */
	public PinnedExpandAdapter(Context context, PinnedExpandView expandListView, ContentType type, List models) {
		super(context, expandListView, type, models);
		mode = 0;
		// App groups are laid out as grid rows of this many cells.
		spanCount = Math.max(1, AndroidUtils.getScreenWidthOf(context) / itemWidth);
	}

	/**
	 * Music list constructor (mode 1). Row counts, children and ids in this mode all come from the
	 * superclass.
	 */
	public PinnedExpandAdapter(Context context, PinnedExpandView expandListView, List models) {
		super(context, expandListView, ContentType.MUSIC, models);
		mode = 1;
		spanCount = 2;
	}

	@Override
	public void refreshSpanCount() {
		// Only the photo grid recomputes its columns from the screen width, and it does so after
		// the superclass refresh. Other modes leave this class's spanCount as it is.
		switch (mode) {
			case 2: {
				super.refreshSpanCount();
				int screenWidth = AndroidUtils.getScreenWidthOf(context);
				// Integer division drops any leftover width, e.g. 720 / 250 = 2 cells.
				spanCount = screenWidth / itemWidth;
				break;
			}
			default: {
				super.refreshSpanCount();
				break;
			}
		}
	}

	@Override
	public int getGroupStyle() {
		// Modes 1 and 2 force group style 1. Mode 0, and any other value, defers to the
		// superclass.
		switch (mode) {
			case 0: {
				return super.getGroupStyle();
			}
			case 1: {
				return 1;
			}
			case 2: {
				return 1;
			}
		}
		return super.getGroupStyle();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		switch (mode) {
			case 0: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return null;
				}
				// App groups are counted in grid rows, so a child position maps to the first item
				// of that row: row 2 with spanCount 4 returns item 8. Other groups in mode 0 map
				// one to one, and an out-of-range group gives null.
				if (((ItemContainer) this.groups.get(groupPosition)).type != ContentType.APP) {
					return ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition);
				}
				return ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition * spanCount);
			}
			case 2: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return null;
				}
				// Photo rows likewise return only their first item. getChildView reads the other
				// cells by index.
				return ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition * spanCount);
			}
		}
		return super.getChild(groupPosition, childPosition);
	}

	@Override
	public int getChildTypeCount() {
		switch (mode) {
			case 0: {
				// Three child view types (video 0, app grid 1, music 2) let recycled rows return
				// to the matching branch of getChildView.
				return 3;
			}
		}
		return super.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		switch (mode) {
			case 0: {
				final ContentType type;
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					type = null;
				} else {
					type = ((ItemContainer) this.groups.get(groupPosition)).type;
				}
				// This mapping must match the same mapping in getChildView. Ordinal 0 gives 2 and
				// ordinal 4 gives 1; every other type and an out-of-range group give 0. Because it
				// switches on ordinal, reordering ContentType's constants changes which groups get
				// which row.
				int childType = 0;
				if (type == null) childType = 0;
				else switch (type.ordinal()) {
					case 0: {
						childType = 2;
						break;
					}
					case 4: {
						childType = 1;
						break;
					}
				}
				return childType;
			}
		}
		return super.getChildType(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		switch (mode) {
			case 0: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return 0;
				}
				if (((ItemContainer) this.groups.get(groupPosition)).type != ContentType.APP) {
					return super.getChildId(groupPosition, childPosition);
				}
				// Flat id of the row's first item: the item counts of all earlier groups, whatever
				// their type, plus row times spanCount. With earlier groups of 5 and 7 items, row
				// 2 and spanCount 3, this gives 12 + 6 = 18. getChildView adds the cell offset to
				// this id.
				int preSize = 0;
				for (int i = 0; i < groupPosition; i++) {
					preSize += ((ItemContainer) this.groups.get(i)).items.size();
				}
				return preSize + childPosition * spanCount;
			}
			case 2: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return 0;
				}
				// Same flat index as the app rows in mode 0. Each call walks the earlier groups
				// again, so its cost grows with groupPosition.
				int preSize = 0;
				for (int i = 0; i < groupPosition; i++) {
					preSize += ((ItemContainer) this.groups.get(i)).items.size();
				}
				return preSize + childPosition * spanCount;
			}
		}
		return super.getChildId(groupPosition, childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		switch (mode) {
			case 0: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return 0;
				}
				if (((ItemContainer) this.groups.get(groupPosition)).type != ContentType.APP) {
					return super.getChildrenCount(groupPosition);
				}
				// Rows are the item count divided by spanCount, rounded up: 7 items at spanCount 3
				// give 2 + 1 = 3 rows. An empty group gives 0.
				int size = ((ItemContainer) this.groups.get(groupPosition)).items.size() / spanCount;
				if (((ItemContainer) this.groups.get(groupPosition)).items.size() % spanCount != 0) {
					size++;
				}
				return size;
			}
			case 2: {
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					return 0;
				}
				// Same rounding-up as the app rows above.
				int size = ((ItemContainer) this.groups.get(groupPosition)).items.size() / spanCount;
				if (((ItemContainer) this.groups.get(groupPosition)).items.size() % spanCount != 0) {
					size++;
				}
				return size;
			}
		}
		return super.getChildrenCount(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		switch (mode) {
			case 0: {
				// A recycled view without a GroupHolder tag came from another layout. It is
				// dropped so that bindGroupView is handed null rather than a mismatched view.
				if (convertView != null && !(convertView.getTag() instanceof GroupHolder)) {
					convertView = null;
				}
				return bindGroupView(groupPosition, isExpanded, convertView, parent, false);
			}
		}
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		switch (mode) {
			case 0: {
				final LongClickListener longClickListener = this.longClickListener;
				final ClickListener2 clickListener = this.clickListener;
				final Context context = this.context;

				final ContentType type;
				if (groupPosition < 0 || groupPosition >= this.groups.size()) {
					type = null;
				} else {
					type = ((ItemContainer) this.groups.get(groupPosition)).type;
				}
				// 2: music list row, 1: app grid row, 0: video list row
				int childType = 0;
				if (type == null) {
					childType = 0;
				} else switch (type.ordinal()) {
					case 0: {
						childType = 2;
						break;
					}
					case 4: {
						childType = 1;
						break;
					}
				}

				switch (childType) {
					case 1: {
						final int span = this.spanCount;
						final FileItemHolder[] holders = new FileItemHolder[span];
						if (convertView instanceof LinearLayout) {
							final LinearLayout itemView = (LinearLayout) convertView;
							// A reused row keeps its cells only while it has exactly span
							// children. After a spanCount change, its cells are rebuilt.
							if (itemView.getChildCount() != span) {
								itemView.removeAllViews();
								// Zero width with weight 1 splits the row evenly among the span
								// cells.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
								for (int i = 0; i < span; i++) {
									View child = View.inflate(context, R.layout.content_app_expand_grid_item, null);
									itemView.addView(child, layoutParams);
									holders[i] = new FileItemHolder();
									holders[i].iconView = child.findViewById(R.id.item_icon);
									holders[i].checkIcon = (ImageView) child.findViewById(R.id.item_check);
									holders[i].titleText = (TextView) child.findViewById(R.id.grid_apps_name);
									holders[i].subtitleText = (TextView) child.findViewById(R.id.grid_apps_size);
									holders[i].category = ContentType.APP;
									child.setTag(holders[i]);
								}
							} else {
								for (int i = 0; i < span; i++) {
									holders[i] = (FileItemHolder) itemView.getChildAt(i).getTag();
								}
							}
						} else {
							final LinearLayout itemView = new LinearLayout(context);
							convertView = itemView;
							itemView.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
							for (int i = 0; i < span; i++) {
								View child = View.inflate(context, R.layout.content_app_expand_grid_item, null);
								itemView.addView(child, layoutParams);
								holders[i] = new FileItemHolder();
								holders[i].iconView = child.findViewById(R.id.item_icon);
								holders[i].checkIcon = (ImageView) child.findViewById(R.id.item_check);
								holders[i].titleText = (TextView) child.findViewById(R.id.grid_apps_name);
								holders[i].subtitleText = (TextView) child.findViewById(R.id.grid_apps_size);
								holders[i].category = ContentType.APP;
								child.setTag(holders[i]);
							}
						}
						// The row's tag is the whole holder array, while each cell keeps its own
						// holder as its tag; the reuse branch above reads the cell tags back.
						convertView.setTag(holders);

						// Cell i gets this row id plus i as its position.
						final int firstId = (int) getChildId(groupPosition, childPosition);
						for (int i = 0; i < span; i++) {
							final int itemIndex = childPosition * span + i;
							final View item = ((ViewGroup) convertView).getChildAt(i);
							// Cells past the group's end on the last row are hidden with INVISIBLE
							// rather than GONE, so they keep their weighted width and the
							// remaining cells stay aligned in columns. With 7 items at span 3, row
							// 2 shows index 6 and hides the cells for 7 and 8.
							if (itemIndex >= ((ItemContainer) this.groups.get(groupPosition)).items.size()) {
								item.setVisibility(View.INVISIBLE);
								continue;
							}
							item.setVisibility(View.VISIBLE);
							holders[i].position = firstId + i;
							final FileItem info = ((ItemContainer) this.groups.get(groupPosition)).getItem(itemIndex);
							holders[i].itemId = info.id;
							holders[i].item = info;
							holders[i].container = (ItemContainer) this.groups.get(groupPosition);
							holders[i].titleText.setText(info.name);
							holders[i].subtitleText.setText(SizeFormatter.formatSize(info.getSize()));
							// Selection is reapplied on every bind because a recycled holder may
							// last have shown another item.
							updateCheckState(holders[i], ApkStorage.isSelected(info));
							item.setOnClickListener(clickListener);
							item.setOnLongClickListener(longClickListener);
							MediaImageLoader.displayForSource(this.imageOwner, holders[i].iconView.getContext(), info, (ImageView) holders[i].iconView, ImageTypeUtil.defaultIconForType(info.type));
						}
						return convertView;
					}
					case 2: {
						final FileItemHolder holder;
						// The view is reused only if its tag is a music holder. App grid rows
						// carry an array tag and video rows carry another category, so both force
						// a fresh inflate.
						if (convertView == null || !(convertView.getTag() instanceof FileItemHolder) || ((FileItemHolder) convertView.getTag()).category != ContentType.MUSIC) {
							holder = new FileItemHolder();
							convertView = View.inflate(context, R.layout.content_music_expand_list_item, null);
							holder.titleText = (TextView) convertView.findViewById(R.id.item_name);
							holder.iconView = convertView.findViewById(R.id.item_icon);
							holder.iconView.setTag(R.id.corner, Integer.valueOf(5));
							holder.subtitleText = (TextView) convertView.findViewById(R.id.item_size);
							holder.sizeText = (TextView) convertView.findViewById(R.id.item_detail);
							holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_check);
							holder.checkView = convertView.findViewById(R.id.bottom_line);
							holder.category = ContentType.MUSIC;
							convertView.setTag(holder);
						} else {
							holder = (FileItemHolder) convertView.getTag();
						}
						// The divider line shows under every row except the group's last.
						holder.checkView.setVisibility(childPosition < getChildrenCount(groupPosition) - 1 ? View.VISIBLE : View.GONE);
						final FileItem info = ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition);
						holder.position = (int) getChildId(groupPosition, childPosition);
						holder.itemId = info.id;
						holder.item = info;
						holder.container = (ItemContainer) this.groups.get(groupPosition);
						holder.titleText.setText(info.name);
						holder.subtitleText.setText(SizeFormatter.formatSize(info.getSize()));
						checkMode = 1;
						updateCheckState(holder, ApkStorage.isSelected(info));
						MediaImageLoader.displayForSource(this.imageOwner, holder.iconView.getContext(), info, (ImageView) holder.iconView, ImageTypeUtil.defaultIconForType(info.type));
						convertView.setOnClickListener(clickListener);
						convertView.setOnLongClickListener(longClickListener);
						return convertView;
					}
				}

				final FileItemHolder holder;
				// Video and movie holders are treated alike. New ones are tagged VIDEO so they
				// pass this check when recycled.
				if (convertView == null || !(convertView.getTag() instanceof FileItemHolder) || ((FileItemHolder) convertView.getTag()).category != ContentType.VIDEO && ((FileItemHolder) convertView.getTag()).category != ContentType.MOVIE) {
					holder = new FileItemHolder();
					convertView = View.inflate(context, R.layout.content_video_expand_list_item, null);
					holder.iconView = convertView.findViewById(R.id.item_icon);
					holder.iconView.setTag(R.id.corner, Integer.valueOf(5));
					holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_check);
					holder.titleView = (TextView) convertView.findViewById(R.id.video_time);
					holder.titleText = (TextView) convertView.findViewById(R.id.video_name);
					holder.subtitleText = (TextView) convertView.findViewById(R.id.video_size);
					holder.checkView = convertView.findViewById(R.id.bottom_line);
					holder.category = ContentType.VIDEO;
					convertView.setTag(holder);
				} else {
					holder = (FileItemHolder) convertView.getTag();
				}
				holder.checkView.setVisibility(childPosition < getChildrenCount(groupPosition) - 1 ? View.VISIBLE : View.GONE);
				holder.position = (int) getChildId(groupPosition, childPosition);
				final FileItem info = ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition);
				holder.itemId = info.id;
				holder.item = info;
				holder.container = (ItemContainer) this.groups.get(groupPosition);
				holder.titleText.setText(info.name);
				holder.subtitleText.setText(SizeFormatter.formatSize(info.getSize()));
				// Items that are not videos show a zero duration, so a recycled row never keeps
				// the previous item's time.
				final long duration;
				if (info instanceof VideoInfo) {
					duration = ((VideoInfo) info).duration;
				} else {
					duration = 0;
				}
				holder.titleView.setText(SizeFormatter.formatDuration(duration));
				checkMode = 1;
				updateCheckState(holder, ApkStorage.isSelected(info));
				MediaImageLoader.displayForSource(this.imageOwner, holder.iconView.getContext(), info, (ImageView) holder.iconView, ImageTypeUtil.defaultIconForType(info.type));
				convertView.setOnClickListener(clickListener);
				convertView.setOnLongClickListener(longClickListener);
				return convertView;
			}
			case 1: {
				final ItemViewHolder holder;
				// Any non-null convertView has its tag cast to ItemViewHolder without a type
				// check.
				if (convertView == null) {
					holder = new ItemViewHolder();
					convertView = View.inflate(context, R.layout.content_music_expand_list_item, null);
					holder.titleText = (TextView) convertView.findViewById(R.id.item_name);
					holder.iconView = convertView.findViewById(R.id.item_icon);
					holder.subtitleText = (TextView) convertView.findViewById(R.id.item_size);
					holder.sizeText = (TextView) convertView.findViewById(R.id.item_detail);
					holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_check);
					holder.checkView = convertView.findViewById(R.id.bottom_line);
					convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder) convertView.getTag();
				}
				// For an out-of-range group the view is returned unbound, after it has been
				// created.
				if (groupPosition >= groups.size()) {
					return convertView;
				}
				// The divider hides only under the last child of a group that is not the final
				// group; inside groups and through the whole final group it stays visible. With 3
				// groups, the last row of group 0 loses it and the last row of group 2 keeps it.
				holder.checkView.setVisibility(groupPosition != groups.size() - 1 && childPosition >= getChildrenCount(groupPosition) - 1 ? View.GONE : View.VISIBLE);
				final FileItem info = ((ItemContainer) this.groups.get(groupPosition)).getItem(childPosition);
				holder.position = (int) getChildId(groupPosition, childPosition);
				holder.itemId = info.id;
				holder.item = info;
				holder.container = (ItemContainer) this.groups.get(groupPosition);
				holder.titleText.setText(info.name);
				holder.subtitleText.setText(SizeFormatter.formatSize(info.getSize()));
				// In this mode spanCount selects the detail line: 1 = date, 2 = music detail
				if (spanCount != 0) {
					// Any exception while formatting the date or the detail is swallowed, and
					// sizeText is then left unchanged.
					try {
						if (spanCount == 1) {
							holder.sizeText.setText(DateUtils.formatDate(info.dateModified));
						} else if (spanCount == 2 && info instanceof MusicItem) {
							holder.sizeText.setText(((MusicItem) info).detail);
						}
					} catch (Exception e) {
					}
				}
				updateCheckState(holder, ApkStorage.isSelected(info));
				MediaImageLoader.displayForSource(this.imageOwner, holder.iconView.getContext(), info, (ImageView) holder.iconView, ImageTypeUtil.defaultIconForItem(info));
				// Tagging the icon with its holder under item_icon_click lets the shared click
				// listener reach the item from an icon tap as well as from a row tap.
				holder.iconView.setTag(R.id.item_icon_click, holder);
				holder.iconView.setOnClickListener(clickListener);
				convertView.setOnClickListener(clickListener);
				convertView.setOnLongClickListener(longClickListener);
				return convertView;
			}
			default: {
				// The holders array is sized from the current spanCount. Listeners and tags are
				// attached only when cells are built, so a plain rebind sets data only.
				final PhotoCheckOffIcon[] holders = new PhotoCheckOffIcon[spanCount];
				final LongClickListener longClickListener = this.longClickListener;
				final Integer corner = 5;
				final Context context = this.context;
				final ClickListener2 clickListener = this.clickListener;
				LinearLayout itemView;
				if (convertView == null) {
					itemView = new LinearLayout(context);
					convertView = itemView;
					itemView.setOrientation(LinearLayout.HORIZONTAL);
					// Cells share the row evenly by weight and have the fixed height itemHeight.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight, 1);
					for (int i = 0; i < spanCount; i++) {
						View child = View.inflate(context, R.layout.content_photo_expand_grid_item, null);
						itemView.addView(child, layoutParams);
						holders[i] = new PhotoCheckOffIcon();
						holders[i].iconView = child.findViewById(R.id.item_icon);
						if (holders[i].iconView != null) {
							holders[i].iconView.setTag(R.id.corner, corner);
							holders[i].iconView.setOnClickListener(clickListener);
							holders[i].iconView.setOnLongClickListener(longClickListener);
							holders[i].iconView.setTag(R.id.item_icon_click, holders[i]);
						}
						holders[i].checkIcon = (ImageView) child.findViewById(R.id.item_check);
						// The check icon carries its holder as its tag, so a click on it can find
						// the cell's item and container.
						holders[i].checkIcon.setTag(holders[i]);
						holders[i].checkIcon.setOnClickListener(clickListener);
						child.setTag(holders[i]);
					}
				} else {
					itemView = (LinearLayout) convertView;
					// Rebuilt when spanCount has changed since this row was made, as in the app
					// grid.
					if (itemView.getChildCount() != spanCount) {
						itemView.removeAllViews();
						itemView.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight, 1);
						for (int i = 0; i < spanCount; i++) {
							View child = View.inflate(context, R.layout.content_photo_expand_grid_item, null);
							itemView.addView(child, layoutParams);
							holders[i] = new PhotoCheckOffIcon();
							holders[i].iconView = child.findViewById(R.id.item_icon);
							if (holders[i].iconView != null) {
								holders[i].iconView.setTag(R.id.corner, corner);
								holders[i].iconView.setOnClickListener(clickListener);
								holders[i].iconView.setOnLongClickListener(longClickListener);
								holders[i].iconView.setTag(R.id.item_icon_click, holders[i]);
							}
							holders[i].checkIcon = (ImageView) child.findViewById(R.id.item_check);
							holders[i].checkIcon.setTag(holders[i]);
							holders[i].checkIcon.setOnClickListener(clickListener);
							child.setTag(holders[i]);
						}
					} else {
						for (int i = 0; i < spanCount; i++) {
							holders[i] = (PhotoCheckOffIcon) ((ViewGroup) convertView).getChildAt(i).getTag();
						}
					}
				}
				convertView.setTag(holders);

				int child = (int) getChildId(groupPosition, childPosition);
				for (int i = 0; i < spanCount; i++) {
					View item2;
					final int itemIndex;

					FileItem info;
					itemIndex = spanCount * childPosition + i;
					item2 = ((ViewGroup) convertView).getChildAt(i);
					// Trailing cells on a short last row are hidden but keep their space, so the
					// shown cells stay in their columns.
					if (itemIndex >= ((ItemContainer) this.groups.get(groupPosition)).items.size()) {
						item2.setVisibility(View.INVISIBLE);
						continue;
					}
					item2.setVisibility(View.VISIBLE);
					holders[i].position = child + i;
					holders[i].container = (ItemContainer) this.groups.get(groupPosition);
					info = ((ItemContainer) this.groups.get(groupPosition)).getItem(itemIndex);
					// Check state is refreshed on every bind, before the id comparison, so
					// selection changes appear even when the image is kept.
					updateCheckState(holders[i], ApkStorage.isSelected(info));
					// When this holder already shows the same item id, only item and container are
					// refreshed and the image load is skipped, so an image already on screen is
					// not reloaded.
					if (info.id.equals(holders[i].itemId)) {
						holders[i].item = info;
						holders[i].container = (ItemContainer) this.groups.get(groupPosition);
						continue;
					}
					holders[i].item = info;
					holders[i].container = (ItemContainer) this.groups.get(groupPosition);
					holders[i].itemId = info.id;

					// Always uses the photo default icon, whatever the item's own type.
					MediaImageLoader.displayByType(holders[i].iconView.getContext(), info, (ImageView) holders[i].iconView, ImageTypeUtil.defaultIconForType(ContentType.PHOTO));
				}
				return convertView;
			}
		}
	}

}
