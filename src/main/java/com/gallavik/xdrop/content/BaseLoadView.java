/*
 * Base view for content screens that load their data once and can show a banner ad. startLoad lets
 * only the first caller proceed, and subclasses supply the actual work through loadContent.
 * showAdIfEmpty fills adFrameLayout with a single banner. enqueueLoadRequest either runs a task
 * serially or, when a listener is set, puts it at the head of that listener's tracker queue and
 * then has the tracker process the queue.
 */
package com.gallavik.xdrop.content;

import android.content.Context;
import android.util.AttributeSet;

import com.ironsource.mediationsdk.ISBannerSize;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppSource;
import com.gallavik.xdrop.ContentManager;
import com.gallavik.xdrop.ContentTracker;
import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.DropMarker;
import com.gallavik.xdrop.GroupFactory;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.PresenterHolder;
import com.gallavik.xdrop.RequestQueue;
import com.gallavik.xdrop.BaseTask;
import com.gallavik.xdrop.SessionState;
import com.gallavik.xdrop.SyncTrigger;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.category.CategoryFileView;

import java.util.LinkedList;

/**
 * 內容加載界面
 */
public abstract class BaseLoadView extends BaseContentView {
    public static final int INITIAL_STATE = 0;

    /**
     * Set by the first startLoad call and never cleared in this class, so the load can start only
     * once per instance.
     */
    public boolean loadStarted = false;
    /**
     * When null, enqueueLoadRequest runs tasks through DelayedTaskUtils.executeSerial instead of a
     * tracker queue.
     */
    public DropMarker loadContentListener;
    public AppSource dataLoader;
    public AdFrameLayout adFrameLayout;

    public BaseLoadView(Context context) {
        super(context);
    }

    public BaseLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void prepareLoad(Context context) {

    }

    public String getAdPlacement() {
        return "";
    }

    /**
     * Returns true only on the first call on this instance and false on every later call. Callers
     * can use the result to skip duplicate loads.
     */
    public boolean startLoad(Context context) {
        if (loadStarted) {
            return false;
        }
        loadStarted = true;
        return true;
    }

    public abstract boolean loadContent(Context context, AppListAdapter adapter, LoadCallback callback);

    /**
     * Returns false for CategoryFileView instances and true for every other subclass unless they
     * override it.
     */
    public boolean allowsAds() {
        return !(this instanceof CategoryFileView);
    }

    /**
     * Returns early when ads are not allowed, when there is no container, or when the activity is
     * gone. It also returns early if the container already has a child, so repeated calls add at
     * most one banner.
     */
    public final void showAdIfEmpty() {
        if (!allowsAds() || adFrameLayout == null || adFrameLayout.getChildCount() > 0 || GroupFactory.isActivityGone(context)) {
            return;
        }
        getAdPlacement();
        SyncTrigger.showBanner(adFrameLayout, ISBannerSize.BANNER);
    }

    /**
     * Without a listener the task runs serially. With a listener it is wrapped in a SessionState
     * and inserted at the head of the tracker's pending queue.
     */
    public final void enqueueLoadRequest(BaseTask req) {
        if (loadContentListener == null) {
            DelayedTaskUtils.executeSerial(req);
        } else {
            // Requires the listener to be a PresenterHolder whose presenter is a ContentManager;
            // any other type makes these casts throw ClassCastException.
            PresenterHolder holder = (PresenterHolder) this.loadContentListener;
            // When the tracker is null, the request is neither queued nor executed.
            if (((ContentManager) holder.presenter).tracker != null) {
                SessionState state = new SessionState();
                state.state = req;
                ContentTracker tracker = ((ContentManager) holder.presenter).tracker;
                RequestQueue queue = tracker.queue;
                // Queued requests go to the front so they run next
                synchronized ((LinkedList) queue.pending) {
                    ((LinkedList) queue.pending).addFirst(state);
                }
                // Called after the insertion so the newly queued state is picked up.
                tracker.processQueue();
            }
        }
    }

    public void setDataLoader(AppSource appSource) {
        dataLoader = appSource;
    }

    public void setLoadContentListener(DropMarker l) {
        this.loadContentListener = l;
    }

}
