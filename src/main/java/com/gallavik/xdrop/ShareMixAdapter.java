/*
 * Feeds an expandable list for sharing. Groups are the rows held by items; a SectionItem group
 * expands into child rows where photos are packed photosPerRow to a row, followed by one row per
 * music, video, app and file item. getChildrenCount, getChild and getChildView share this mapping
 * and expect a section's children list to put its photos first. Before rebinding a recycled view,
 * getGroupView and getChildView remove the observers its last item view registered, then make the
 * new item view observe the bound items so later changes reach it. The footer margin shows only on
 * the last row of the whole list.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.xdrop.trans.session.adapter.MixChildView;
import com.gallavik.xdrop.trans.session.adapter.MixGroupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/* 在分享的时候用的Adapter，里面包含了所有类型到ListView的适配 */
public class ShareMixAdapter extends ExpandBase {

    /**
     * Backing rows for every group position and for the group count.
     */
    public final TaskDispatcher2 items = new TaskDispatcher2(7);
    /** The same rows, as the list's helpers read and extend them. */
    public final SessionModel model = new SessionModel(items);
    /**
     * All four fields refer to the same SessionModel instance as model.
     */
    public final SessionModel messages = model;
    public final SessionModel store = model;
    public final SessionModel sections = model;
    public final SessionModel data = model;
    public final TransListener callback;
    public final Context context;
    /**
     * Photo columns per child row; it must be non-zero, and a change takes effect on the next
     * bind, which also resizes recycled child views.
     */
    public int photosPerRow = 3;

    public ShareMixAdapter(Context context,
            TransListener callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Photo rows round up, then each other item adds one row: 7 photos with 3 per row give 3 rows,
     * and 2 songs plus 1 file bring the total to 6.
     */
    public final int countChildRows(SectionItem si) {
        int rows = 0;

        /* Photos
         * 就按指定的多少列
         * */
        int count = si.countOf(ContentType.PHOTO);
        if (count > 0) {
            rows += count / photosPerRow;
            if (count % photosPerRow != 0) {
                rows += 1;
            }
        }

        /* Musics */
        count = si.countOf(ContentType.MUSIC);
        rows += count;

        /* Videos */
        count = si.countOf(ContentType.VIDEO);
        rows += count;

        /* Apps */
        count = si.countOf(ContentType.APP);
        rows += count;

        /* Files */
        count = si.countOf(ContentType.FILE);
        rows += count;

        return rows;
    }

    @Override
    public final View createView(int groupPosition, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Called for every non-null group before the type-specific holder is chosen; it is empty here,
     * so subclasses can add their own binding.
     */
    public void onBindGroup(BaseException be, MixGroupView view, int groupPosition) {
    }

    @Override
    public final void onItemClick(int groupPosition) {
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group is not a SectionItem or the row maps outside children.
        Object obj = items.getAt(groupPosition);
        BaseException child = null;
        if (obj instanceof SectionItem) {
            SectionItem si = (SectionItem) obj;
            int photos = si.countOf(ContentType.PHOTO);
            // Photo rows, counted as in countChildRows.
            int from = photos / photosPerRow + (photos % photosPerRow != 0 ? 1 : 0);
            // A photo row gives its first photo, as getChildView binds it; photos come first in
            // children.
            int idx = childPosition < from ? childPosition * photosPerRow
                    : childPosition - from + photos;
            // Positions outside the children list give null instead of throwing.
            if (idx >= 0 && idx < si.children.size()) {
                child = (BaseException) si.children.get(idx);
            }
        }
        return child;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        Object obj = items.getAt(groupPosition);
        BaseException child = null;
        if (obj instanceof SectionItem) {
            SectionItem si = (SectionItem) obj;
            // Indexes children by the raw childPosition; a non-section group or a position outside
            // the list gives id 0.
            if (childPosition >= 0 && childPosition < si.children.size()) {
                child = (BaseException) si.children.get(childPosition);
            }
        }
        long id;
        if (child == null) {
            id = 0;
        } else {
            // The id is the item id's hashCode widened to long, so different ids can share a
            // value.
            id = child.id.hashCode();
        }
        return id;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // A recycled view must be a MixChildView, or the cast throws.
        MixChildView view = (MixChildView) convertView;
        if (view == null) {
            view = new MixChildView(context);
            view.setRowPhotoCount(photosPerRow);
        } else {
            int count = view.getRowPhotoCount();
            if (count != photosPerRow) {
                view.setRowPhotoCount(photosPerRow);
            }
            // The holder stops observing what it watched last, either its single model or each
            // photo of its previous row, so old items no longer update a reused view.
            BaseItemView miv = view.getShowingItemView();
            if (miv instanceof ExpandChild) {
                Observable model = ((ExpandChild) miv).data;
                if (model != null) {
                    model.deleteObserver(view.getShowingItemView());
                }
            } else if (miv instanceof PhotoItemView) {
                PhotoItemView piv = (PhotoItemView) miv;
                List<BaseException> prev = piv.photos;
                if (prev != null && !prev.isEmpty()) {
                    for (BaseException be : prev) {
                        be.deleteObserver(view.getShowingItemView());
                    }
                }
            }
        }

        // 正常的绑定
        view.setVisibility(View.VISIBLE);

        // Child binding casts the group to SectionItem without a type check.
        SectionItem si = (SectionItem) items.getAt(groupPosition);
        // gc and cc locate the final row of the whole list for the footer margin.
        int gc = ((CopyOnWriteArrayList) items.list).size();
        int cc = countChildRows(si);

        // Photo所占的行数
        int from = 0;
        int count = si.countOf(ContentType.PHOTO);
        if (count > 0) {
            from += count / photosPerRow;
            if (count % photosPerRow != 0) {
                from += 1;
            }
        }

        // 绑定参数
        final TransListener clickListener = callback;
        final int CHILD_PHOTOS = si.countOf(ContentType.PHOTO);
        final int ROW_COLUMNS = photosPerRow;

        // Photo row r takes photos 3r to 3r+2 with 3 columns; with 7 photos, row 2 holds only
        // photo 6 because end is cut back to the last photo.
        if (childPosition < from) {
            // 绑定图片
            List<BaseException> photos = si.itemsOf(ContentType.PHOTO);
            int start = childPosition * ROW_COLUMNS, end = (childPosition + 1) * ROW_COLUMNS - 1;
            if (end >= CHILD_PHOTOS) {
                end = CHILD_PHOTOS - 1;
            }
            // Copying the subList into a new ArrayList keeps the row's list independent of the
            // list itemsOf returned.
            List<BaseException> children = new ArrayList<BaseException>(
                    photos.subList(start, end + 1));
            view.setTag(children);

            // True only for the final child row of the final group.
            boolean last = groupPosition == gc - 1 && childPosition == cc - 1;
            if (view.footerMarginView != null) {
                view.footerMarginView.setVisibility(last ? View.VISIBLE : View.GONE);
            }

            // 添加观察者，以便接受后续的数据更新
            BaseException child = children.get(0);
            // The row's first photo picks the item view, and every photo in the row then gets that
            // view as observer.
            view.bindItem(child, clickListener);

            BaseItemView miv = view.getShowingItemView();
            for (BaseException be : children) {
                be.addObserver(miv);
            }

            if (miv instanceof PhotoItemView) {
                PhotoItemView piv = (PhotoItemView) miv;
                boolean showTitle = false;
                boolean showTop = false;
                boolean showBottom = false;
                piv.photos = children;
                // Each flag is on for the row when any of its photos sets it.
                for (BaseException be : children) {
                    ChildItem ci = (ChildItem) be;
                    // 以下变量用来跟据显示控制分割线背景颜色等
                    showTop = showTop || ci.showTop;
                    showBottom = showBottom || ci.showBottom;

                    // 以下变量用来控制显示哪个分组的信息等
                    showTitle = showTitle || ci.showTitle;
                }
                // The row's first photo supplies the group info, content label and count used by
                // the title.
                ChildItem c0 = (ChildItem) children.get(0);
                // The title needs the flag and more than one item in the first photo's group info.
                piv.titleView.setVisibility(showTitle && c0.groupInfo.getCount() > 1
                        ? View.VISIBLE
                        : View.GONE);

                // 跟据上、下分割线中控制背景显示
                piv.topDivider.setVisibility(showTop ? View.VISIBLE : View.GONE);
                piv.bottomDivider.setVisibility(showBottom ? View.VISIBLE : View.GONE);
                int resId;
                // Background follows the dividers: both, top only, bottom only, or neither.
                if (showTop && showBottom) {
                    resId = R.drawable.share_session_child_item_bg;
                } else if (showTop) {
                    resId = R.drawable.share_session_child_item_bg_top;
                } else if (showBottom) {
                    resId = R.drawable.share_session_child_item_bg_bottom;
                } else {
                    resId = R.drawable.share_session_child_item_bg_center;
                }
                GroupFactory.setBackgroundSafe(piv.root, resId);

                if (showTitle) {
                    // 显示了分组信息
                    piv.sizeText.setText(PrefUtils.formatLabel(piv.context, c0.node.getContentType()));
                    // With the title shown, the check view hides whenever the top divider shows.
                    piv.checkView.setVisibility(showTop ? View.GONE : View.VISIBLE);
                    piv.bindGroupInfo(c0.groupInfo);
                }

                // 图片选择图标等设置
                List<BaseException> list = piv.photos;
                int size = list.size();
                // Cells past the row's photos become INVISIBLE rather than GONE, so they keep
                // their space; each filled cell gets its photo as tag, its selection and icon
                // state, and its own click listener. Assumes columnCount does not exceed the
                // number of cells.
                for (int i = 0; i < piv.columnCount; ++i) {
                    final View root = piv.cells[i];
                    if (size <= i) {
                        root.setVisibility(View.INVISIBLE);

                    } else {
                        final BaseException be = list.get(i);

                        root.setVisibility(View.VISIBLE);
                        root.setTag(be);
                        PhotoItemView.bindSelection(root, (ChildItem) be);
                        PhotoItemView.bindIcon(root, (ChildItem) be);
                        root.setOnClickListener(new ChildClickListener(piv, be, 1));
                    }
                }
            }

        } else {
            // 找到真正的index
            BaseException child = null;
            // Skips past the photos: with 7 photos in 3 rows, child row 4 maps to 4 - 3 + 7 = 8,
            // the second item after the photos.
            int idx = childPosition - from + CHILD_PHOTOS;
            if (idx >= 0 && idx < si.children.size()) {
                child = (BaseException) si.children.get(idx);
            }
            // A position past the children hides the row instead of throwing.
            if (child == null) {
                view.setTag(null);
                view.setVisibility(View.GONE);

            } else {
                view.setTag(child);

                boolean last = groupPosition == gc - 1 && childPosition == cc - 1;
                if (view.footerMarginView != null) {
                    view.footerMarginView.setVisibility(last ? View.VISIBLE : View.GONE);
                }

                // 添加观察者，以便接受后续的数据更新
                view.bindItem(child, clickListener);
                BaseItemView miv = view.getShowingItemView();
                child.addObserver(miv);
                // ExpandChild holders are also bound to the item directly, besides observing it.
                if (miv instanceof ExpandChild) {
                    ((ExpandChild) miv).bind(child);
                }
            }
        }

        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Non-section groups report no children, so they never expand.
        Object obj = items.getAt(groupPosition);
        int count = 0;
        if (obj instanceof SectionItem) {
            SectionItem si = (SectionItem) obj;
            count = countChildRows(si);
        }
        return count;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return items.getAt(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return items.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        long id;
        BaseException be = items.getAt(groupPosition);
        if (be == null) {
            id = 0;
        } else {
            id = be.id.hashCode();
        }
        return id;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Same observer cleanup as in getChildView, done before the row is rebound.
        MixGroupView view = (MixGroupView) convertView;
        if (view == null) {
            view = new MixGroupView(context);
        } else {
            BaseItemView miv = view.getShowingItemView();
            if (miv instanceof ExpandChild) {
                Observable model = ((ExpandChild) miv).data;
                if (model != null) {
                    model.deleteObserver(view.getShowingItemView());
                }
            } else if (miv instanceof PhotoItemView) {
                PhotoItemView piv = (PhotoItemView) miv;
                List<BaseException> prev = piv.photos;
                if (prev != null && !prev.isEmpty()) {
                    for (BaseException be : prev) {
                        be.deleteObserver(view.getShowingItemView());
                    }
                }
            }
        }

        // A null row hides the group view and clears its tag.
        BaseException be = items.getAt(groupPosition);
        if (be != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(be);

            // 以下是正常的绑定
            int gc = ((CopyOnWriteArrayList) items.list).size();

            int childrenCount = getChildrenCount(groupPosition);
            // A last group that has children leaves the footer margin to its last child row.
            boolean last = groupPosition == gc - 1 && childrenCount == 0;
            if (view.footerMarginView != null) {
                view.footerMarginView.setVisibility(last ? View.VISIBLE : View.GONE);
            }

            onBindGroup(be, view, groupPosition);
            // MessageException groups get only onBindGroup; every other group swaps in a holder
            // matching its type.
            if (!(be instanceof MessageException)) {
                BaseItemView viewHolder = view.primaryItemView;
                // All four holders are hidden first, so only the one chosen below is visible.
                if (viewHolder != null) {
                    viewHolder.setVisibilityState(View.GONE);
                }
                viewHolder = view.secondaryItemView;
                if (viewHolder != null) {
                    viewHolder.setVisibilityState(View.GONE);
                }
                viewHolder = view.groupInfoView;
                if (viewHolder != null) {
                    viewHolder.setVisibilityState(View.GONE);
                }
                viewHolder = view.footerItemView;
                if (viewHolder != null) {
                    viewHolder.setVisibilityState(View.GONE);
                }

                // 普通Item，一般为 Sections
                // 先选择合适的Holder
                TransListener cb = callback;
                if (be instanceof ShareUserModel) {
                    // ShareUser
                    if (view.secondaryItemView == null) {
                        // A ViewStub inflates only once, so each holder is created on first need
                        // and kept in its field for later binds.
                        view.secondaryItemView = new ShareViewHolder(view.getContext(),
                                view.footerViewStub
                                        .inflate(), 0);
                    }
                    view.showingItemView = view.secondaryItemView;
                    view.showingItemView.setVisibilityState(View.VISIBLE);
                    view.showingItemView.listener = cb;

                } else if (be instanceof MessageEntry) {
                    if (view.groupInfoView == null) {
                        View inflated = view.textMessageViewStub.inflate();
                        // The message holder wires its text and margin views from the inflated
                        // stub once, when it is created.
                        ItemViewHolder3 m
                                = new ItemViewHolder3(view.getContext(), inflated);
                        m.messageContainer = inflated.findViewById(R.id.text_message_view);
                        m.messageView = (TextView) m.messageContainer.findViewById(R.id.message);
                        m.marginArea = m.messageContainer.findViewById(R.id.margin_area);
                        m.textView = m.messageView;
                        m.contentView = m.marginArea;
                        view.groupInfoView = m;
                    }
                    view.showingItemView = view.groupInfoView;
                    view.showingItemView.setVisibilityState(View.VISIBLE);
                    view.showingItemView.listener = cb;

                } else if (be instanceof SectionItem) {
                    // section
                    if (view.primaryItemView == null) {
                        view.primaryItemView = new ShareViewHolder(view.getContext(),
                                view.headerViewStub
                                        .inflate(), 1);
                    }
                    view.showingItemView = view.primaryItemView;
                    view.showingItemView.setVisibilityState(View.VISIBLE);
                    view.showingItemView.listener = cb;
                }

                // 然后绑定
                be.addObserver(view.getShowingItemView());
                if (be instanceof MessageEntry) {
                    MessageEntry entry = (MessageEntry) be;
                    // A message is marked read only when the row above it is not a message; the
                    // first row and a message after another message get false.
                    if (groupPosition == 0) {
                        entry.read = false;
                    } else {
                        BaseException prev = (BaseException) items.getAt(groupPosition - 1);
                        entry.read = !(prev instanceof MessageEntry);
                    }
                }
                BaseItemView miv = view.getShowingItemView();
                if (miv instanceof ExpandChild) {
                    ((ExpandChild) miv).bind(be);
                }
            }
        } else {
            view.setTag(null);
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        // False, so the list does not treat the hashCode-based ids as stable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; photo cells take clicks through their own listeners.
        return false;
    }
}
