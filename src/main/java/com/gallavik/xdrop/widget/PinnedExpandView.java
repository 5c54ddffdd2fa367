package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.gallavik.xdrop.PinnedExpandGroupClickListener;
import com.gallavik.xdrop.ScrollDispatcher;

/**
 * An expandable list whose current group header stays pinned at the top while its children scroll
 * under it. Expand types: 1 every group open, 2 one group open at a time (opening one closes the
 * others), 3 every group open and headers do not collapse.
 */
public class PinnedExpandView extends FrameLayout {

    /** Follows the scroll state: while the list flings the pinned header is not rebound. */
    public static final class ScrollHelper {
        public final PinnedExpandView view;
        public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        public ScrollHelper(PinnedExpandView view) {
            this.view = view;
        }

        public final void onScrollState(int state) {
            this.scrollState = state;
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                view.updatePinnedHeader();
            }
        }
    }

    public final ExpandableListView listView;
    public final FrameLayout pinnedContainer;
    public final ScrollHelper helper = new ScrollHelper(this);
    public AbsListView.OnScrollListener scrollListener;
    public ExpandableListAdapter adapter;
    public View pinnedHeader;
    public int pinnedGroup = -1;
    public int expandType = 1;
    /** True while no group is open (a one-open-at-a-time list shows only its headers). */
    public boolean collapsed = true;

    public PinnedExpandView(Context context) {
        this(context, null);
    }

    public PinnedExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listView = new ExpandableListView(context);
        listView.setGroupIndicator(null);
        listView.setChildDivider(null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setOnGroupClickListener(new PinnedExpandGroupClickListener(this));
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pinnedContainer = new FrameLayout(context);
        pinnedContainer.setVisibility(View.GONE);
        // set once the pinned container exists: setting it reports a first scroll at once
        listView.setOnScrollListener(new ScrollDispatcher(0, this));
        addView(pinnedContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pinnedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(PinnedExpandView.this, v.getId());
            }
        });
    }

    public final ExpandableListView getListView() {
        return listView;
    }

    public final void setAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        applyExpandType();
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public final void setExpandType(int type) {
        this.expandType = type;
        applyExpandType();
    }

    private int groupCount() {
        return adapter == null ? 0 : adapter.getGroupCount();
    }

    /** Opens the groups as the expand type wants; called again whenever the data changes. */
    public final void applyExpandType() {
        if (adapter == null) {
            return;
        }
        if (expandType == 2) {
            boolean any = false;
            for (int i = 0; i < groupCount(); i++) {
                any |= listView.isGroupExpanded(i);
            }
            collapsed = !any;
        } else {
            setGroupExpanded(-1, true);
        }
        updatePinnedHeader();
    }

    /** Opens or closes one group, or every group for -1. */
    public final void setGroupExpanded(int group, boolean expanded) {
        int count = groupCount();
        for (int i = 0; i < count; i++) {
            if (group == -1 || group == i) {
                if (expanded) {
                    listView.expandGroup(i);
                } else {
                    listView.collapseGroup(i);
                }
            }
        }
        if (expanded && count > 0) {
            collapsed = false;
        } else if (!expanded && (group == -1 || count <= 1)) {
            collapsed = true;
        }
    }

    /**
     * Closes the open groups of a one-open-at-a-time list and shows the headers from the given
     * group on; in the other types every group stays open and the list scrolls to the group.
     */
    public final void collapseGroup(int group) {
        if (expandType == 2) {
            for (int i = 0; i < groupCount(); i++) {
                listView.collapseGroup(i);
            }
        }
        collapsed = true;
        if (group >= 0 && group < groupCount()) {
            listView.setSelectedGroup(group);
        }
        updatePinnedHeader();
    }

    /** A group header was tapped. */
    public static void toggleGroup(PinnedExpandView view, int group) {
        if (group < 0 || group >= view.groupCount()) {
            return;
        }
        ExpandableListView list = view.listView;
        if (view.expandType == 3) {
            return;
        }
        if (list.isGroupExpanded(group)) {
            list.collapseGroup(group);
            boolean any = false;
            for (int i = 0; i < view.groupCount(); i++) {
                any |= list.isGroupExpanded(i);
            }
            view.collapsed = !any;
        } else {
            if (view.expandType == 2) {
                for (int i = 0; i < view.groupCount(); i++) {
                    if (i != group) {
                        list.collapseGroup(i);
                    }
                }
            }
            list.expandGroup(group);
            list.setSelectedGroup(group);
            view.collapsed = false;
        }
        view.updatePinnedHeader();
    }

    /** The pinned header was tapped: its group is toggled like a tap on the header itself. */
    public static void onItemClick(PinnedExpandView view, int viewId) {
        if (view.pinnedGroup >= 0) {
            int group = view.pinnedGroup;
            toggleGroup(view, group);
            if (group < view.groupCount()) {
                view.listView.setSelectedGroup(group);
            }
        }
    }

    public final void setSelectedGroup(int group, boolean expand) {
        if (group < 0 || group >= groupCount()) {
            return;
        }
        if (expand) {
            listView.expandGroup(group);
            collapsed = false;
        }
        listView.setSelectedGroup(group);
        selectGroupChild(group, -1, false);
    }

    public final void selectPosition(int group) {
        setSelectedGroup(group, false);
    }

    /** Scrolls to a child, or to its group when child is negative. */
    public final void setSelection(int group, int child) {
        if (group < 0 || group >= groupCount()) {
            return;
        }
        if (child < 0) {
            listView.setSelectedGroup(group);
        } else {
            listView.setSelectedChild(group, child, true);
        }
        selectGroupChild(group, child, false);
    }

    /** Scrolls to a flat position of the list, smoothly or at once. */
    public final void moveTo(int position, boolean smooth) {
        if (smooth) {
            listView.smoothScrollToPosition(position);
        } else {
            listView.setSelection(position);
        }
        post(new Runnable() {
            @Override
            public void run() {
                updatePinnedHeader();
            }
        });
    }

    public final int getLastVisibleGroupPosition() {
        long packed = listView.getExpandableListPosition(listView.getLastVisiblePosition());
        return ExpandableListView.getPackedPositionGroup(packed);
    }

    /** Pins the header of the group showing at the top (group -1 hides the pinned header). */
    public final void selectGroupChild(int group, int child, boolean force) {
        if (adapter == null || group < 0 || group >= groupCount() || !listView.isGroupExpanded(group)
                || (child < 0 && listView.getChildCount() > 0 && listView.getChildAt(0).getTop() >= 0)) {
            pinnedGroup = group;
            pinnedContainer.setVisibility(View.GONE);
            return;
        }
        if (group == pinnedGroup && !force && pinnedContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        pinnedGroup = group;
        View header = adapter.getGroupView(group, true, pinnedHeader, pinnedContainer);
        if (header != pinnedHeader) {
            pinnedContainer.removeAllViews();
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            pinnedContainer.addView(header);
            pinnedHeader = header;
        }
        pinnedContainer.setVisibility(View.VISIBLE);
    }

    public final void updatePinnedHeader() {
        int first = listView.getFirstVisiblePosition();
        long packed = listView.getExpandableListPosition(first);
        if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
            selectGroupChild(-1, -1, true);
            return;
        }
        selectGroupChild(ExpandableListView.getPackedPositionGroup(packed),
                ExpandableListView.getPackedPositionChild(packed), true);
    }
}
