/*
 * Shows an expandable, grouped app list built from the host's system app group, with a banner ad
 * in a container view. initialize must run before bindData, because it creates the adapter and the
 * ad container that bindData and showAd use. The constructor registers this view as the host's
 * system app loader, so retryLoad reaches bindData through the host. The first bind hands the
 * adapter to the browse view, and later binds only refresh its items.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.browse.BrowseView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public final class BrowseExpandView extends ContainerView implements ExpandCallback {

    /**
     * Listener passed to the adapter on the first bind only, so changing it after that does not
     * reach the adapter.
     */
    public ConfirmListener expandState;
    public final BrowseView browseView;
    public final AppSizeManager host;
    public ExpandAdapter expandAdapter;

    public BrowseExpandView(Context context, AppSizeManager host) {
        super(context);
        this.browseView = new BrowseView(context);
        this.contentView = this.browseView;
        this.host = host;
        host.systemAppsLoader=(this);
    }

    @Override
    public final void retryLoad() {
        // Once data has been bound, a retry does nothing. Otherwise it binds the group the host
        // already holds, or asks the host to run its analysis when there is no group yet.
        if (this.loaded) {
            return;
        }
        AppGroup systemAppGroup = this.host.systemAppGroup;
        if (systemAppGroup != null) {
            this.host.systemAppsLoader.bindData(systemAppGroup);
        } else {
            this.host.scheduleAnalysis(false, true);
        }
    }

    @Override
    public final void bindData(AppGroup data) {
        // A null group is shown as an empty list.
        List containers = data != null ? data.containers : new ArrayList();

        if (!this.loaded) {
            this.expandAdapter.confirmListener = this.expandState;
            this.browseView.setExpandData(this.expandAdapter, ActionHandler.getInstance().getLocalCategory(), containers, false);
        } else {
            this.expandAdapter.setItems(containers);
            this.expandAdapter.notifyDataSetChanged();
        }
        if (this.expandAdapter != null) {
            PinnedExpandView pinnedView = this.expandAdapter.pinnedView;
            if (pinnedView != null) {
                // Selects the first group in the pinned header after every bind, not just the
                // first one.
                pinnedView.setSelectedGroup(0, false);
            }
        }
        this.loaded = true;

        showAd();
    }

    private void showAd() {
        if (this.expandAdapter != null && this.expandAdapter.getGroupCount() > 0) {
            if (checkAdContainerValid() && !AppUtils.isActivityGone(this.context)) {
                AdManager.showBanner(this.adContainer, ISBannerSize.BANNER);
            }
        }
    }

    private boolean checkAdContainerValid() {
        ViewGroup adContainer = this.adContainer;
        // Only an existing container that is still empty gets a banner, so repeated binds do not
        // stack ads.
        return adContainer != null && adContainer.getChildCount() <= 0;
    }

    @Override
    public final boolean initialize() {
        // Returns true only on the first call; later calls leave the views as they are.
        if (this.initialized) {
            return false;
        }
        this.initialized = true;
        this.browseView.setIsEditable(false);// 设置是否可编辑
        this.browseView.setObjectFrom("analyze");
        this.browseView.setCallerHandleItemOpen(true);
        this.browseView.setExpandType(3);
        this.browseView.setInitViewType(ViewMode.EXPAND);
        this.adContainer = new AdFrameLayout(this.context);
        this.browseView.setAdView(this.adContainer);
        this.expandAdapter = new ExpandAdapter(this.context, new ArrayList());
        this.expandAdapter.enabled = false;
        return true;
    }
}
