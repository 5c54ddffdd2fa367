package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.content.BaseContentView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a pinned expandable content list: each group is an ItemContainer (a date, an album,
 * an artist, a folder, an app group) and its children are the container's items. Group headers
 * show the name, count and total size with a check mark that picks the whole group; taps on rows
 * reach the page that shows the list (owner) through clickListener and longClickListener.
 */
public abstract class BaseExpandAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final PinnedExpandView expandView;
    public final ContentType contentType;
    /** The groups shown; data is the same list. */
    public final List groups;
    public final List data;
    public BaseContentView owner;
    public final ClickListener2 clickListener;
    public final LongClickListener longClickListener;
    /** Content source the rows load thumbnails from; the other names are set by the pages. */
    public AppListAdapter imageOwner;
    public AppListAdapter pageConfig;
    public AppListAdapter callback;
    public AppListAdapter session;
    public AppListAdapter listAdapter;
    public int itemWidth;
    public int itemHeight;
    /** 0 shows a check mark only on picked items, 1 on every item. */
    public int checkMode;
    /** 2 lists every group open with its header. */
    public int displayMode;
    /** False turns the check marks off (a list that is only browsed). */
    public boolean selectable = true;
    public Object shareLink;
    public String title;

    public BaseExpandAdapter(Context context, PinnedExpandView expandView, ContentType contentType, List groups) {
        this.context = context;
        this.expandView = expandView;
        this.contentType = contentType;
        this.groups = groups != null ? groups : new ArrayList();
        this.data = this.groups;
        this.clickListener = new ClickListener2(this);
        this.longClickListener = new LongClickListener(this);
        refreshSpanCount();
    }

    public void setOwner(BaseContentView owner) {
        this.owner = owner;
    }

    public final AppListAdapter getSource() {
        if (imageOwner != null) return imageOwner;
        if (pageConfig != null) return pageConfig;
        if (callback != null) return callback;
        if (session != null) return session;
        return listAdapter;
    }

    /** Cell size of grid rows: cells of about 100dp, square, filling the screen width. */
    public void refreshSpanCount() {
        int screenWidth = AndroidUtils.getScreenWidthOf(context);
        itemWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics()));
        int columns = Math.max(1, screenWidth / itemWidth);
        itemHeight = Math.max(1, screenWidth / columns);
    }

    public final void applySpanCount() {
        refreshSpanCount();
        notifyDataSetChanged();
    }

    /** 0 header with a check mark, 1 header with name and count only. */
    public int getGroupStyle() {
        return 0;
    }

    /** Replaces the groups and redraws the list, opening groups as the list's type wants. */
    public void setData(List list) {
        if (list != groups) {
            groups.clear();
            if (list != null) {
                groups.addAll(list);
            }
        }
        notifyDataSetChanged();
        if (expandView != null) {
            expandView.applyExpandType();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        imageOwner = getSource();
        super.notifyDataSetChanged();
    }

    public final void updateCheckState(CheckIndicatorView holder, boolean checked) {
        holder.updateCheck(checked, selectable, checkMode);
    }

    public final ItemContainer groupAt(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        return (ItemContainer) groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ItemContainer group = groupAt(groupPosition);
        return group == null ? 0 : group.items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ItemContainer group = groupAt(groupPosition);
        if (group == null || childPosition < 0 || childPosition >= group.items.size()) {
            return null;
        }
        return group.getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /** Flat index of the child across all groups. */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        int before = 0;
        for (int i = 0; i < groupPosition && i < groups.size(); i++) {
            before += ((ItemContainer) groups.get(i)).items.size();
        }
        return before + childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView != null && !(convertView.getTag() instanceof GroupHolder)) {
            convertView = null;
        }
        return bindGroupView(groupPosition, isExpanded, convertView, parent, getGroupStyle() == 0 && selectable);
    }

    /** Builds or rebinds a group header: name with count, total size, and optionally a check mark. */
    public final View bindGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, boolean withCheck) {
        GroupHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setBackgroundColor(Color.rgb(0xF4, 0xF5, 0xF7));
            holder = new GroupHolder();
            holder.titleText = new TextView(context);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.titleText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            row.addView(holder.titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.sizeText = new TextView(context);
            holder.sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.sizeText.setTextColor(Color.GRAY);
            row.addView(holder.sizeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.checkIcon = new ImageView(context);
            holder.checkIcon.setPadding(pad / 2, 0, 0, 0);
            row.addView(holder.checkIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.checkIcon.setTag(R.id.item_icon_click, holder);
            holder.checkIcon.setOnClickListener(clickListener);
            holder.view = row;
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ItemContainer group = groupAt(groupPosition);
        holder.groupPosition = groupPosition;
        holder.position = groupPosition;
        holder.group = group;
        holder.folder = group;
        holder.container = group;
        holder.item = group;
        if (group == null) {
            holder.titleText.setText(title != null ? title : "");
            holder.sizeText.setText("");
            holder.checkIcon.setVisibility(View.GONE);
            return convertView;
        }
        long total = 0;
        for (Object o : group.items) {
            total += ((FileItem) o).getSize();
        }
        String name = group.name != null ? group.name : (title != null ? title : "");
        holder.titleText.setText(name + " (" + group.items.size() + ")");
        holder.sizeText.setText(SizeFormatter.formatSize(total));
        if (withCheck && !group.items.isEmpty()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            boolean all = SelectionManager.isAllSelected(group);
            holder.checkIcon.setImageResource(all ? R.drawable.common_check_on : R.drawable.common_check_off);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
