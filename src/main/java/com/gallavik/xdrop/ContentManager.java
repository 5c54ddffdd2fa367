package com.gallavik.xdrop;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.SlidingTabLayout;
import com.gallavik.xdrop.content.app.AppView;
import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.music.MusicView;
import com.gallavik.xdrop.content.photo.PhotoView;
import com.gallavik.xdrop.content.video.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The content pager of the send screen: a tab strip over a ViewPager with one page per kind of
 * content (apps, photos, music, videos, files). The page shown loads first; the others load one
 * after another in the background (pendingTypes, delayedTask). Picks made on the pages reach the
 * host fragment through operateListener and selectListener.
 */
public final class ContentManager implements OnTabChangeListener, OnSameTabSelectedListener, ViewPager.OnPageChangeListener {
    public static final ContentType[] DEFAULT_ORDER = {ContentType.APP, ContentType.PHOTO, ContentType.MUSIC, ContentType.VIDEO, ContentType.FILE};

    public final BaseActivity activity;
    public final Context context;
    public final FrameLayout container;
    public final SlidingTabLayout tabLayout;
    public final ViewPager viewPager;
    public final ViewPager pager;
    public final ContentTracker tracker = new ContentTracker();
    /** Load listener handed to every page: its requests queue on tracker. */
    public final PresenterHolder contentListener = new PresenterHolder(0, this);
    /** Loads the next background page (UiTask kind 4). */
    public final UiTask delayedTask = new UiTask(4, this);
    public final ErrorReporter operateListener = new ErrorReporter(1, this);
    public SelectListener selectListener;
    public Object host;

    /** The pages in tab order; pages is the same list. */
    public final ArrayList tabViews = new ArrayList();
    public final List pages = tabViews;
    public final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    public final LinkedHashMap<ContentType, BaseLoadView> viewsByType = new LinkedHashMap<ContentType, BaseLoadView>();
    public final HashMap<ContentType, BaseLoadView> dataSource = new HashMap<ContentType, BaseLoadView>();
    /** Content type of each tab, in tab order; tabKeys is the same array. */
    public ContentType[] types;
    public ContentType[] tabKeys;
    public final ArrayList<ContentType> pendingTypes = new ArrayList<ContentType>();
    /** Tab order to use when not every type is picked (selectAll false); count tabs of it. */
    public ContentType[] order = DEFAULT_ORDER;
    public ContentType[] rotated = DEFAULT_ORDER;
    public int count = DEFAULT_ORDER.length;
    public boolean selectAll = true;
    public boolean supportFolder = true;
    public boolean hasAppTab = true;
    public AppListAdapter listAdapter;
    public int currentIndex = -1;

    public AppView appView;
    public PhotoView photoView;
    public MusicView musicView;
    public VideoView videoView;
    public CategoryFileView categoryView;
    public CategoryFileView fileView;

    public ContentManager(BaseActivity activity, FrameLayout container) {
        this.activity = activity;
        this.context = activity;
        this.container = container;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new SlidingTabLayout(activity);
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, activity.getResources().getDisplayMetrics());
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        viewPager = new ViewPager(activity);
        viewPager.setId(View.generateViewId());
        viewPager.setOffscreenPageLimit(DEFAULT_ORDER.length);
        pager = viewPager;
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabLayout.setOnTabChangeListener(this);
        tabLayout.setOnSameTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        // The file page exists from the start so the host can set its folder option on it.
        categoryView = new CategoryFileView(activity);
        fileView = categoryView;
        computeTypes();
    }

    /** The tab order: every type (apps only with hasAppTab), or the first count of order. */
    public final void computeTypes() {
        ContentType[] source = selectAll ? DEFAULT_ORDER : order;
        int limit = selectAll ? source.length : Math.min(count, source.length);
        ArrayList<ContentType> list = new ArrayList<ContentType>();
        for (int i = 0; i < limit; i++) {
            if (source[i] == ContentType.APP && (!hasAppTab || !selectAll)) {
                continue;
            }
            list.add(source[i]);
        }
        types = list.toArray(new ContentType[0]);
        tabKeys = types;
    }

    public final void clearTabs() {
        tabInfos.clear();
        hasAppTab = hasAppTab && selectAll;
        computeTypes();
    }

    public final void clearViews() {
        for (Object o : tabViews) {
            ((BaseLoadView) o).prepareLoad(context);
        }
        tabViews.clear();
        viewsByType.clear();
        dataSource.clear();
        pendingTypes.clear();
        currentIndex = -1;
    }

    private BaseLoadView createView(ContentType type) {
        switch (type) {
            case APP:
                if (appView == null) appView = new AppView(context);
                return appView;
            case PHOTO:
                if (photoView == null) photoView = new PhotoView(context);
                return photoView;
            case MUSIC:
                if (musicView == null) musicView = new MusicView(context);
                return musicView;
            case VIDEO:
                if (videoView == null) videoView = new VideoView(context);
                return videoView;
            default:
                if (categoryView == null) {
                    categoryView = new CategoryFileView(context);
                    fileView = categoryView;
                }
                categoryView.setSupportSelectFolder(supportFolder);
                return categoryView;
        }
    }

    private TabInfo tabInfoOf(BaseLoadView view) {
        if (view instanceof AppView) return ((AppView) view).getTabInfo();
        if (view instanceof PhotoView) return ((PhotoView) view).getTabInfo();
        if (view instanceof MusicView) return ((MusicView) view).getTabInfo();
        if (view instanceof VideoView) return ((VideoView) view).getTabInfo();
        return new TabItemInfo(3);
    }

    /**
     * Makes sure every type of the tab order has its page, in that order, and gives the pager the
     * pages. Pages added by the host keep their objects.
     */
    public final void completeTabs() {
        if (selectListener == null && host instanceof SelectListener) {
            selectListener = (SelectListener) host;
        }
        boolean changed = tabViews.size() != types.length;
        for (int i = 0; !changed && i < types.length; i++) {
            changed = viewsByType.get(types[i]) != tabViews.get(i);
        }
        if (!changed && viewPager.getAdapter() != null) {
            return;
        }
        tabViews.clear();
        tabInfos.clear();
        for (ContentType type : types) {
            BaseLoadView view = viewsByType.get(type);
            if (view == null) {
                view = createView(type);
                viewsByType.put(type, view);
            }
            view.setLoadContentListener(contentListener);
            view.setOperateListener(operateListener);
            tabViews.add(view);
            tabInfos.add(tabInfoOf(view));
            dataSource.put(type, view);
        }
        pendingTypes.clear();
        for (ContentType type : types) {
            pendingTypes.add(type);
        }
        viewPager.setAdapter(new TabPagerAdapter(tabViews, tabInfos));
        tabLayout.setViewPager(viewPager);
    }

    /** Shows tab index and loads its page first. */
    public final void showTab(int index) {
        completeTabs();
        if (tabViews.isEmpty()) {
            return;
        }
        if (index < 0 || index >= tabViews.size()) {
            index = 0;
        }
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
        onPageSelected(index);
    }

    /** Inflates page index (once) so it can load; the current tab does not change. */
    public final void selectTab(int index) {
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        BaseLoadView view = (BaseLoadView) tabViews.get(index);
        view.startLoad(context);
        view.setOperateListener(operateListener);
    }

    private void loadPage(int index, LoadCallback callback) {
        selectTab(index);
        BaseLoadView view = (BaseLoadView) tabViews.get(index);
        view.loadContent(context, listAdapter, callback);
        view.showAdIfEmpty();
        pendingTypes.remove(types[index]);
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= tabViews.size()) {
            return;
        }
        currentIndex = position;
        loadPage(position, new LoadCallback() {
            @Override
            public void run() {
                // The other pages load one at a time after the shown one.
                TaskExecutor.executeDelayed(delayedTask, 1L);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** A tapped tab: the current tab's page shows its view menu (sort or group mode). */
    @Override
    public void onTabSelected(View tab, ContentType key, boolean changed) {
        if (changed) {
            return;
        }
        BaseLoadView view = viewsByType.get(key);
        if (view == null || !view.loadStarted) {
            return;
        }
        if (view instanceof AppView) {
            ((AppView) view).showMenu(tab, true);
        } else if (view instanceof PhotoView) {
            ((PhotoView) view).showSortMenu(tab, true);
        } else if (view instanceof MusicView) {
            ((MusicView) view).showMenu(tab, true);
        } else if (view instanceof VideoView) {
            ((VideoView) view).attachMenu(tab, true);
        }
    }

    /** Marks the item picked or not on every page and redraws them. */
    public final void setItemSelected(ContentItem2 item, boolean selected) {
        for (Object o : tabViews) {
            ((BaseLoadView) o).syncItem(item, selected);
        }
    }

    public final void updateSelection(ContentItem2 item, boolean selected) {
        setItemSelected(item, selected);
    }

    /** An item picked elsewhere (the search panel): the pages show its new state. */
    public final void openItem(ContentItem2 item, boolean isExpandView) {
        setItemSelected(item, SelectionManager.isSelected(item));
    }

    /** Drops the selection on every page. */
    public final void clearSelection() {
        for (Object o : tabViews) {
            ((BaseLoadView) o).reset();
        }
    }

    /** Stops the running and queued page loads. */
    public final void cancelLoads() {
        tracker.observer.stop();
        tracker.queue.cancelAll();
        for (Object o : tabViews) {
            ((BaseLoadView) o).close();
        }
    }
}
