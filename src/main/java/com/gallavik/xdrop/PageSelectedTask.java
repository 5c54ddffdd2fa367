package com.gallavik.xdrop;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;

/**
 * Runs after the app manager switched pages. On the first selection the pages not shown yet are
 * loaded in the background too (the activity's uiTask), half a second later so the shown page
 * goes first.
 */
public final class PageSelectedTask extends ErrorCallback {
    public final AppMainActivity activity;
    public final boolean firstSelection;
    public final int kind;

    public PageSelectedTask(AppMainActivity activity, boolean firstSelection, int kind) {
        this.activity = activity;
        this.firstSelection = firstSelection;
        this.kind = kind;
    }

    @Override
    public final void onResult(Exception exception) {
        if (AppUtils.isActivityGone(activity) || !firstSelection) {
            return;
        }
        for (ContainerView page : activity.containerViews) {
            page.initialize();
        }
        TaskExecutor.executeDelayed(activity.uiTask, 500L);
    }
}
