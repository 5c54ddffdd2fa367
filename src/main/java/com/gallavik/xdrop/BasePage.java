package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

/**
 * One page of a paged screen (the history tabs): the page's view, the portal it was opened from,
 * and a load that builds its content once. The host shows a page with onShow, refreshes every page
 * on resume with onRefresh, and loads the pages that canLoad and are not loaded yet.
 */
public abstract class BasePage {
    public final Context context;
    /** The page's root view; the host puts it into its pager. */
    public View view;
    /** Where the screen was opened from. */
    public String portalType;
    /** Set once the page's content has been built (or, for a loading page, its data has arrived). */
    public boolean loaded;
    /** Set by the first initialize, so the content is built only once. */
    public boolean initialized;
    /** The one-shot flag of pages that build nothing themselves (see tryAcquire). */
    public boolean dummy;
    /** Set by onFinish; work still pending for the page skips its view updates. */
    public boolean finished;

    public BasePage(Context context) {
        this.context = context;
    }

    /** A page can load once it has a view to fill. */
    public boolean canLoad() {
        return view != null && !finished;
    }

    /** Builds the page's content once and then fills it with its data. */
    public void load() {
        if (initialize()) {
            loaded = true;
            onRefresh();
        }
    }

    /**
     * Builds the page's content; true only for the call that built it. Pages with nothing to
     * build succeed once, through tryAcquire.
     */
    public boolean initialize() {
        return tryAcquire();
    }

    /** Succeeds only on the first call. */
    public boolean tryAcquire() {
        if (initialized) {
            return false;
        }
        initialized = true;
        return true;
    }

    /** The page became the current one: it is loaded now if it was not yet. */
    public void onShow() {
        if (!loaded && canLoad()) {
            load();
        }
    }

    /** The host came back to the front: a loaded page reads its data again. */
    public void onRefresh() {
    }

    /** The host is going away. */
    public void onFinish() {
        finished = true;
    }
}
