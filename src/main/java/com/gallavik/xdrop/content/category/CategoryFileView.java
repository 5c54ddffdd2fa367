/*
 * Stacks two full-size children, a CategoryView and a FileView, and shows one at a time through
 * switchMode (1 the category list, 2 the file list). The category view gets a reference to the
 * file view and this pager as its switch callback, so it can reach both. startLoad prepares both
 * children once. loadContent registers a local receiver for media state changes on its first call,
 * gives the file view the content source and hands loading to the category view. prepareLoad
 * undoes the registration. The operate listener, selection sync and reset are passed on to the
 * file view, and the listener to the category view as well.
 */
package com.gallavik.xdrop.content.category;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.CategoryPager;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.ViewModeListener;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.file.FileView;

/**
 * The files page: the category list (documents, archives, e-books, big files, APKs and the
 * storage volumes) and, once one is opened, the file list of that category or folder. Back from
 * the file list goes up a folder and then to the category list.
 */
public class CategoryFileView extends BaseLoadView implements CategoryPager {
    public CategoryView categoryView;
    public FileView fileView;
    /**
     * Set in init to the same object as fileView, not a second list.
     */
    public FileView fileList;
    /** 1 category list, 2 file list. */
    public int mode = 1;
    /**
     * Set before init runs, so init copies true into the file view; setSupportSelectFolder keeps
     * both in step afterwards.
     */
    public boolean supportSelectFolder = true;
    /**
     * True while the receiver is registered with the local broadcast helper, so it is registered
     * only once and only unregistered after it was registered.
     */
    public boolean registered;
    public final MultiReceiver receiver = new MultiReceiver(4, this);

    public CategoryFileView(Context context) {
        super(context);
        init(context);
    }

    public CategoryFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The file view starts hidden, which matches the initial mode 1 (category list).
     */
    private void init(Context context) {
        categoryView = new CategoryView(context);
        fileView = new FileView(context);
        fileList = fileView;
        categoryView.fileView = fileView;
        categoryView.setUISwitchCallBack(this);
        fileView.setSupportSelectFolder(supportSelectFolder);
        addView(categoryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(fileView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fileView.setVisibility(View.GONE);
    }

    public TabInfo getTabInfo() {
        return new TabItemInfo(3);
    }

    public void setSupportSelectFolder(boolean support) {
        this.supportSelectFolder = support;
        fileView.setSupportSelectFolder(support);
    }

    @Override
    public void setOperateListener(ViewModeListener listener) {
        super.setOperateListener(listener);
        categoryView.setOperateListener(listener);
        fileView.setOperateListener(listener);
    }

    @Override
    public boolean startLoad(Context context) {
        // Only the first call prepares the children; later calls return false and leave the shown
        // mode alone.
        if (loadStarted) {
            return false;
        }
        loadStarted = true;
        categoryView.startLoad(context);
        fileView.startLoad(context);
        switchMode(1);
        return true;
    }

    @Override
    public boolean loadContent(Context context, AppListAdapter source, LoadCallback callback) {
        // Registration happens on the first loadContent call, and again on the first call after
        // prepareLoad has cleared the flag.
        if (!registered) {
            IntentFilter filter = new IntentFilter("com.gallavik.xdrop.action.media_state_changed");
            LocalBroadcastHelper.getInstance(context).registerReceiver(receiver, filter);
            registered = true;
        }
        // The file view gets the source before the category view loads, so both work from the same
        // source.
        fileView.source = source;
        boolean done = categoryView.loadContent(context, source, callback);
        // The callback is passed to the category view and is also run here once that call returns,
        // whatever it returned.
        if (callback != null) {
            callback.run();
        }
        return done;
    }

    @Override
    public void prepareLoad(Context context) {
        // Failures while unregistering are swallowed, and the flag is cleared anyway, so the next
        // loadContent registers again.
        if (registered) {
            try {
                LocalBroadcastHelper.getInstance(context).unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
            registered = false;
        }
    }

    @Override
    public void setDisplayMode(int mode) {
        switchMode(mode);
    }

    /** 1 shows the category list, 2 the file list. */
    public void switchMode(int mode) {
        // Only 2 shows the file list; any other value, such as 0 or 3, shows the category list but
        // is still stored in mode.
        this.mode = mode;
        categoryView.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        fileView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void syncItem(ContentItem2 item, boolean selected) {
        // Selection changes are mirrored into the file view so its rows show the same state.
        super.syncItem(item, selected);
        fileView.syncItem(item, selected);
    }

    @Override
    public void reset() {
        super.reset();
        fileView.reset();
    }
}
