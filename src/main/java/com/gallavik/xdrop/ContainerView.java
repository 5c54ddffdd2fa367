package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the app manager: contentView is what the pager shows. The page builds its views on
 * first show (initialize) and then loads its data (retryLoad); bindData shows the data.
 */
public abstract class ContainerView implements ExpandCallback {
    public final Context context;
    public View contentView;
    public com.gallavik.xdrop.ad.AdFrameLayout adContainer;
    public boolean initialized;
    public boolean loaded;
    /** Set once the page has been asked to load. */
    public boolean ready;

    public ContainerView(Context context) {
        this.context = context;
    }

    /** The page became the current one: build it and load its data if not done yet. */
    public void onShow() {
        initialize();
        load();
    }

    /** True once the page's views exist, so it can load. */
    public boolean isLoaded() {
        return initialized;
    }

    public void load() {
        ready = true;
        retryLoad();
    }

    @Override
    public void onLoaded(AppGroup group) {
        bindData(group);
    }
}
