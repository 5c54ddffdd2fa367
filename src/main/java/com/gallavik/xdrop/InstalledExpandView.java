/*
 * Shows the pinned expandable list with a centered progress bar over it, and fills the list from
 * the host's user app group. retryLoad either binds a group the host already holds, or shows
 * progress and has the host schedule analysis. bindData builds the adapter if needed, replaces its
 * items, opens the groups, hides the progress bar and marks the page loaded.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app manager's page of installed apps, grouped (user apps, updated system apps) with their
 * sizes from AppSizeManager. It registers as the manager's userAppsLoader, so the analysis result
 * comes back to bindData.
 */
public final class InstalledExpandView extends ContainerView {
    public ConfirmListener confirmListener;
    public final AppSizeManager host;
    public final FrameLayout rootView;
    public final PinnedExpandView expandListView;
    public final ProgressBar progressView;
    public ExpandAdapter expandAdapter;

    public InstalledExpandView(Context context, AppSizeManager host) {
        super(context);
        this.host = host;
        host.userAppsLoader = this;
        rootView = new FrameLayout(context);
        expandListView = new PinnedExpandView(context);
        rootView.addView(expandListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        rootView.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        contentView = rootView;
    }

    @Override
    public boolean initialize() {
        // Runs once; later calls return false, which lets bindData call it without checking.
        if (initialized) {
            return false;
        }
        initialized = true;
        // The adapter starts empty; bindData supplies the items.
        expandAdapter = new ExpandAdapter(context, new ArrayList());
        expandAdapter.installedApps = true;
        expandAdapter.enabled = false;
        expandAdapter.selectable = false;
        expandAdapter.sizeManager = host;
        expandAdapter.pinnedView = expandListView;
        expandListView.setAdapter(expandAdapter);
        return true;
    }

    @Override
    public void retryLoad() {
        // Once data has been bound, retries do nothing.
        if (loaded) {
            return;
        }
        AppGroup group = host.userAppGroup;
        if (group != null) {
            bindData(group);
        } else {
            progressView.setVisibility(View.VISIBLE);
            host.scheduleAnalysis(true, false);
        }
    }

    @Override
    public void bindData(AppGroup data) {
        // Data can arrive before the page was initialized, so the adapter is made here if it does
        // not yet exist.
        initialize();
        // Null data shows an empty list, yet the page still counts as loaded.
        List containers = data != null ? data.containers : new ArrayList();
        // Copied on each bind, so a listener assigned after construction reaches the adapter at
        // the next bind.
        expandAdapter.confirmListener = confirmListener;
        expandAdapter.setItems(containers);
        // Every group starts open.
        expandListView.setGroupExpanded(-1, true);
        progressView.setVisibility(View.GONE);
        loaded = true;
    }
}
