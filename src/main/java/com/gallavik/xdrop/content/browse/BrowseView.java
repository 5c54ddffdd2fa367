/*
 * Hosts one content page in which a grid, a pinned expandable list, a folder list and a message
 * share one frame under an optional ad holder. Each setXxxData call installs its adapter, switches
 * the mode through setMode and applyMode, and then re-registers the selectable items with the
 * page's selection manager. getAllSelectable reads only the adapter that matches viewMode, plus
 * the items added by key, and the selection counts are built on it. removeItems, addItem and clear
 * keep the adapters, the added-item map and the selection in step with each other.
 */
package com.gallavik.xdrop.content.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.BaseExpandAdapter;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ExpandAdapter;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.ListAdapter2;
import com.gallavik.xdrop.SelectionManager;
import com.gallavik.xdrop.ViewMode;
import com.gallavik.xdrop.content.BaseContentView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows one set of content in one of three modes: LIST (a grid of items from a ListAdapter2),
 * EXPAND (groups that open, in a PinnedExpandView) or FILES (a folder's files and subfolders,
 * with folder navigation). An optional ad view sits above, a message replaces an empty list.
 */
public class BrowseView extends BaseContentView {
    public ViewMode viewMode = ViewMode.LIST;
    /**
     * Holds the mode that was shown before the last real switch; setMode leaves it unchanged when
     * the same mode is set again.
     */
    public ViewMode lastMode;
    public final LinearLayout rootLayout;
    public final FrameLayout adHolder;
    /**
     * Stacks the grid, the expandable list, the folder list and the message on top of each other;
     * applyMode and showMessage decide which of them is visible.
     */
    public final FrameLayout contentFrame;
    public final GridView listView;
    public final PinnedExpandView expandListView;
    /** The expandable list, under the name some callers use. */
    public final PinnedExpandView listHolder;
    public final FolderListView fileView;
    /** The folder list, which consumes back presses while inside a subfolder. */
    public final FolderListView backHandler;
    public final TextView messageView;
    public BaseExpandAdapter expandAdapter;
    public ListAdapter2 listAdapter;
    public AppListAdapter config;
    public boolean scrollOnSet;
    public boolean isEditable = true;
    public boolean callerHandleItemOpen;
    public String objectFrom;
    public int expandType;
    /** Items added by key from outside the lists (e.g. picked elsewhere); they count as selectable. */
    public final LinkedHashMap<String, ContentItem2> addedItems = new LinkedHashMap<>();

    public BrowseView(Context context) {
        this(context, null);
    }

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adHolder = new FrameLayout(context);
        rootLayout.addView(adHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(context);
        // A height of 0 with weight 1 lets the content take all the space left under the ad
        // holder's wrap-content height.
        rootLayout.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView = new GridView(context);
        // Starts with one column until setListData applies the adapter's own column count.
        listView.setNumColumns(1);
        contentFrame.addView(listView, matchParent());
        expandListView = new PinnedExpandView(context);
        listHolder = expandListView;
        contentFrame.addView(expandListView, matchParent());
        fileView = new FolderListView(context, this);
        backHandler = fileView;
        contentFrame.addView(fileView, matchParent());
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        contentFrame.addView(messageView, matchParent());
        // The grid is visible at first because viewMode starts as LIST.
        applyMode();
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setIsEditable(boolean editable) {
        this.isEditable = editable;
        // Only an adapter that is already installed gets the flag here; setExpandData later
        // combines isEditable into each new adapter's selectable flag.
        if (expandAdapter != null) {
            expandAdapter.selectable = editable;
            expandAdapter.notifyDataSetChanged();
        }
    }

    public void setObjectFrom(String from) {
        this.objectFrom = from;
    }

    public void setCallerHandleItemOpen(boolean handle) {
        this.callerHandleItemOpen = handle;
    }

    public void setExpandType(int type) {
        this.expandType = type;
        expandListView.setExpandType(type);
    }

    /** Puts view (an ad) above the content; null removes it. */
    public void setAdView(View view) {
        adHolder.removeAllViews();
        if (view != null) {
            // A view can have only one parent, and addView throws when the view is still attached
            // elsewhere, so it is detached from its old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            adHolder.addView(view);
        }
    }

    /** The mode shown first. */
    public void setInitViewType(ViewMode mode) {
        setMode(mode);
    }

    public void setMode(ViewMode mode) {
        // A null mode is ignored, so viewMode keeps a real value for applyMode to compare against.
        if (mode == null) {
            return;
        }
        if (mode != viewMode) {
            lastMode = viewMode;
        }
        viewMode = mode;
        applyMode();
    }

    public void setViewMode(ViewMode mode) {
        setMode(mode);
    }

    private void applyMode() {
        // Reapplying a mode hides any message, which is why the empty checks in the setXxxData
        // methods run after setMode.
        messageView.setVisibility(View.GONE);
        listView.setVisibility(viewMode == ViewMode.LIST ? View.VISIBLE : View.GONE);
        expandListView.setVisibility(viewMode == ViewMode.EXPAND ? View.VISIBLE : View.GONE);
        fileView.setVisibility(viewMode == ViewMode.FILES ? View.VISIBLE : View.GONE);
    }

    /** Replaces the list with a message (an empty list, no storage). */
    public void showMessage(int resId) {
        messageView.setText(resId);
        listView.setVisibility(View.GONE);
        expandListView.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows containers as groups through adapter. source is where the rows load their images
     * from: a content source (AppListAdapter) or a peer's share link. scroll opens the first group.
     */
    public void setExpandData(BaseExpandAdapter adapter, Object source, List containers, boolean scroll) {
        expandAdapter = adapter;
        scrollOnSet = scroll;
        // With a null adapter, expandAdapter stays null, so getAllSelectable and refreshViews skip
        // the expandable list; only the message is shown and the mode is not changed.
        if (adapter == null) {
            showMessage(com.gallavik.xdrop.R.string.common_content_no_local_file_info);
            return;
        }
        // An AppListAdapter becomes both this view's config and the adapter's loader. Any other
        // non-null source is stored as the share link, and null leaves both unchanged.
        if (source instanceof AppListAdapter) {
            config = (AppListAdapter) source;
            adapter.listAdapter = config;
        } else if (source != null) {
            adapter.shareLink = source;
        }
        adapter.setOwner(this);
        // Editability can only narrow what the adapter allows: an adapter that was not selectable
        // stays unselectable even when the view is editable.
        adapter.selectable = adapter.selectable && isEditable;
        if (adapter instanceof ExpandAdapter) {
            ((ExpandAdapter) adapter).pinnedView = expandListView;
        }
        expandListView.setAdapter(adapter);
        adapter.setData(containers);
        // Points the selection manager at this adapter before the mode switch makes the list
        // visible.
        setExpandList(expandListView, adapter, expandType);
        setMode(ViewMode.EXPAND);
        // The first group is opened only when there is one; a group count of 0 skips it.
        if (scroll && adapter.getGroupCount() > 0) {
            expandListView.setGroupExpanded(0, true);
        }
        // Runs last so that getAllSelectable takes the EXPAND branch and reads the new groups'
        // items.
        registerSelectable();
    }

    /** Shows items in a grid through adapter (whose list they are). */
    public void setListData(ListAdapter2 adapter, AppListAdapter config, List items) {
        this.listAdapter = adapter;
        this.config = config;
        adapter.setOwner(this);
        // Skips setData when items is already the adapter's own list, and keeps the current data
        // when items is null.
        if (items != null && items != adapter.items) {
            adapter.setData(items);
        }
        // Keeps at least one column when the adapter reports 0 or fewer.
        listView.setNumColumns(Math.max(1, adapter.getColumnCount()));
        listView.setAdapter(adapter);
        setList(listView, adapter);
        setMode(ViewMode.LIST);
        registerSelectable();
        // Checked after setMode, because applyMode would hide the message again.
        if (adapter.getCount() == 0) {
            showMessage(com.gallavik.xdrop.R.string.common_content_no_local_file_info);
        }
    }

    /** Shows a folder's files and subfolders; tapping a subfolder opens it. */
    public void setFilesData(AppListAdapter config, List files, boolean scroll) {
        this.config = config;
        fileView.setRoot(config, files);
        setMode(ViewMode.FILES);
        registerSelectable();
        if (files == null || files.isEmpty()) {
            showMessage(com.gallavik.xdrop.R.string.common_content_no_local_file_info);
        }
    }

    /** Every item the user could pick in the mode shown. */
    public List getAllSelectable() {
        ArrayList result = new ArrayList();
        // Only the adapter of the mode on screen is read. For example, in FILES mode a filled
        // listAdapter adds nothing to the result.
        if (viewMode == ViewMode.EXPAND && expandAdapter != null) {
            for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                ItemContainer group = expandAdapter.groupAt(i);
                if (group != null) {
                    result.addAll(group.items);
                }
            }
        } else if (viewMode == ViewMode.LIST && listAdapter != null) {
            result.addAll(listAdapter.items);
        } else if (viewMode == ViewMode.FILES) {
            // Only FileItem entries of the folder on screen count.
            for (Object o : fileView.current()) {
                if (o instanceof FileItem) {
                    result.add(o);
                }
            }
        }
        for (ContentItem2 item : addedItems.values()) {
            // contains compares with equals, so an added item that is already in a list appears
            // only once.
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public int getSelectedItemCount() {
        return getSelectedItemList().size();
    }

    /** The picked items among getAllSelectable(). */
    public List getSelectedItemList() {
        ArrayList result = new ArrayList();
        for (Object o : getAllSelectable()) {
            // Whether an item is picked is read through the static SelectionManager.isSelected on
            // the item itself.
            if (o instanceof ContentItem2 && SelectionManager.isSelected((ContentItem2) o)) {
                result.add(o);
            }
        }
        return result;
    }

    /** Takes items out of every list (e.g. after they were deleted) and drops their selection. */
    public void removeItems(List removed) {
        if (removed == null || removed.isEmpty()) {
            return;
        }
        for (Object o : removed) {
            if (o instanceof ContentItem2) {
                // Each removed item is unmarked first, so it reads as unpicked wherever else it is
                // still held.
                SelectionManager.markSelected((ContentItem2) o, false);
            }
        }
        // Removing through the values view drops every map entry whose value equals one of the
        // removed items.
        addedItems.values().removeAll(removed);
        if (expandAdapter != null) {
            ArrayList groups = new ArrayList();
            for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                ItemContainer group = expandAdapter.groupAt(i);
                if (group == null) {
                    continue;
                }
                // Groups left empty are not copied into the rebuilt list. For example, with groups
                // of 3 and 1 items, removing the single item leaves the adapter with one group.
                group.items.removeAll(removed);
                if (!group.items.isEmpty()) {
                    groups.add(group);
                }
            }
            expandAdapter.setData(groups);
        }
        if (listAdapter != null) {
            listAdapter.items.removeAll(removed);
            listAdapter.notifyDataSetChanged();
        }
        // Only the list of the folder on screen is edited; the earlier folders on the stack are
        // not changed.
        fileView.current().removeAll(removed);
        fileView.adapter.notifyDataSetChanged();
        // Re-registers the items so the selection manager no longer holds the removed ones.
        registerSelectable();
    }

    /** Redraws the lists and their check marks. */
    public void refresh() {
        registerSelectable();
        refreshViews();
    }

    private void registerSelectable() {
        selectHelper.setItems(new ArrayList(getAllSelectable()));
    }

    public void clearSelection() {
        selectHelper.clear();
        refreshViews();
    }

    /** Adds item under key and picks it. */
    public void addItem(ContentItem2 item, String key) {
        if (item == null) {
            return;
        }
        // Without a key, the item's path as text is used as the key, so a second item with the
        // same path replaces the first.
        addedItems.put(key != null ? key : String.valueOf(item.path), item);
        // The item is registered before it is picked, so the selection manager already knows it
        // when setSelected runs.
        registerSelectable();
        selectHelper.setSelected(item, true);
        refreshViews();
    }

    /** Empties every list. */
    public void clear() {
        addedItems.clear();
        selectHelper.clear();
        if (expandAdapter != null) {
            expandAdapter.setData(new ArrayList());
        }
        if (listAdapter != null) {
            listAdapter.setData(new ArrayList());
        }
        // Resets the folder stack to a single empty level and keeps the current config.
        fileView.setRoot(config, new ArrayList());
    }

    @Override
    public void refreshViews() {
        // super redraws the check marks through the selection manager; the adapter notifications
        // then rebind the visible rows. The folder list's adapter is not notified here.
        super.refreshViews();
        if (expandAdapter != null) {
            expandAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
