package com.gallavik.xdrop.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.gallavik.xdrop.BaseExpandAdapter;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.ItemViewCallback;
import com.gallavik.xdrop.ListAdapter2;
import com.gallavik.xdrop.SelectionManager;
import com.gallavik.xdrop.ViewModeListener;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the content pager: shows one kind of content in a plain list or a pinned expandable
 * list, keeps the selection of what it shows, and tells its operate listener (the pager) when the
 * user picks or drops items.
 */
public abstract class BaseContentView extends FrameLayout implements ItemViewCallback {

    /** Name and ad type of a page. */
    public static final class PageInfo {
        public String name = "";
        public String type = "";
    }

    public Context context;
    public Context viewContext;
    public Context ownerContext;
    public final PageInfo tabInfo = new PageInfo();
    public final PageInfo adConfig = tabInfo;
    /** One selection per page; the three names are the same object. */
    public final SelectionManager selectHelper = new SelectionManager(this);
    public final SelectionManager selectionHelper = selectHelper;
    public final SelectionManager selection = selectHelper;
    public final SelectionManager contentHelper = selectHelper;
    public ViewModeListener operateListener;
    /** Set while an operate listener is present; loaders report preselected items through it. */
    public BaseContentView itemCallback;
    public BaseContentView checkListener;
    public BaseContentView selectionListener;
    /** Empty-state panel of the page, set by the page once its layout is inflated. */
    public View emptyView;
    public boolean visible;
    public AbsListView currentList;
    public BaseAdapter currentAdapter;
    public PinnedExpandView currentExpandView;
    public BaseExpandableListAdapter currentExpandAdapter;

    public BaseContentView(Context context) {
        super(context);
        init(context);
    }

    public BaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.viewContext = context;
        this.ownerContext = context;
    }

    public void setOperateListener(ViewModeListener listener) {
        this.operateListener = listener;
        BaseContentView self = listener != null ? this : null;
        this.itemCallback = self;
        this.checkListener = self;
        this.selectionListener = self;
    }

    /** Makes a plain list the page's active list; its rows report clicks to this page. */
    public void setList(AbsListView list, BaseAdapter adapter) {
        this.currentList = list;
        this.currentAdapter = adapter;
        this.currentExpandView = null;
        this.currentExpandAdapter = null;
        if (adapter instanceof ListAdapter2) {
            ((ListAdapter2) adapter).setOwner(this);
        }
        selectHelper.listAdapter = adapter;
        selectHelper.expandAdapter = null;
    }

    /** Makes a pinned expandable list the page's active list, expanded the given way. */
    public void setExpandList(PinnedExpandView view, BaseExpandableListAdapter adapter, int expandType) {
        this.currentExpandView = view;
        this.currentExpandAdapter = adapter;
        this.currentList = view != null ? view.getListView() : null;
        this.currentAdapter = null;
        if (adapter instanceof BaseExpandAdapter) {
            ((BaseExpandAdapter) adapter).setOwner(this);
        }
        if (view != null) {
            view.setExpandType(expandType);
        }
        selectHelper.listAdapter = null;
        selectHelper.expandAdapter = adapter;
    }

    /** A row, cell or icon was tapped: the item (or group) goes into or out of the selection. */
    public void onItemClick(View view, boolean isExpandView, ContentItem2 item) {
        if (item != null) {
            selectHelper.toggle(view, item);
        }
    }

    /** A group was long-pressed: the whole group goes into or out of the selection. */
    public void onItemLongClick(View view, boolean isExpandView, ItemContainer container) {
        if (container != null) {
            selectHelper.toggle(view, container);
        }
    }

    /** The selection changed elsewhere (gift box, search): marks the item here and redraws. */
    public void syncItem(ContentItem2 item, boolean selected) {
        selectHelper.setItemSelected(item, selected);
        refreshViews();
    }

    public void updateSelection(ContentItem2 item, boolean selected) {
        syncItem(item, selected);
    }

    /** The page's lists now hold items: its ad banner goes in and the check marks are redrawn. */
    public void onItemsLoaded() {
        if (this instanceof BaseLoadView) {
            ((BaseLoadView) this).showAdIfEmpty();
        }
        selectHelper.refresh();
    }

    /** Queues a load of this page on the pager's tracker (or runs it when the page has none). */
    public final void submitLoad(com.gallavik.xdrop.BaseTask task) {
        if (this instanceof BaseLoadView) {
            ((BaseLoadView) this).enqueueLoadRequest(task);
        } else {
            com.gallavik.xdrop.TaskExecutor.execute(task);
        }
    }

    public final void postTask(com.gallavik.xdrop.BaseTask task) {
        submitLoad(task);
    }

    public void refreshViews() {
        selectHelper.refresh();
    }

    /** Drops this page's selection and redraws it. */
    @Override
    public void reset() {
        selectHelper.clear();
    }

    /** Releases the page's listeners. */
    public void close() {
        setOperateListener(null);
    }

    public final void onItemChecked(View view, boolean checked, ContentItem2 item) {
        attachView(view, checked, item);
    }

    public final void onSelectionChanged(View view, boolean selected, ContentItem2 item) {
        attachView(view, selected, item);
    }

    // ItemViewCallback: the selection manager reports the user's changes here.

    @Override
    public void attachView(View view, boolean selected, ContentItem2 item) {
        if (operateListener != null) {
            operateListener.onItemClick(view, selected, item);
        }
    }

    @Override
    public void detachView(View view, boolean selected, ItemContainer container) {
        if (operateListener != null) {
            operateListener.detach(view, selected, container);
        }
    }

    @Override
    public void bindItem(ContentItem2 item, ItemContainer container) {
        selectHelper.refresh();
    }

    @Override
    public List getItems(ContentItem2 item) {
        if (item instanceof ItemContainer) {
            return ((ItemContainer) item).getAllChildren();
        }
        ArrayList list = new ArrayList();
        if (item != null) {
            list.add(item);
        }
        return list;
    }

    @Override
    public void insertItem(int action, ContentItem2 item) {
        selectHelper.refresh();
    }

    @Override
    public void removeItem(ContentItem2 item) {
        syncItem(item, false);
    }
}
