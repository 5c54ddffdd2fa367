/*
 * Either restarts the running hotspot or, for step 0, publishes the chosen items and starts
 * sharing them. The step 0 path reads the chosen items from IconCache, copies them into
 * ShareNames.items, shows their name and total size on the main thread, creates the ShareSession
 * and its pending request, and then starts the hotspot. Nothing happens unless the activity's
 * service is a TranService and its transfer manager is set.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.service.TranService;

import java.util.List;

/**
 * Starts the Jio share (step 0): the chosen files are offered by this phone's server (IconCache,
 * the "web" route), the service goes to hotspot mode 5 and its hotspot starts with the share
 * screen listening. Any other step restarts a running hotspot.
 */
public final class JioConnectTask extends BaseTask2 {
    public final JioShareActivity activity;
    public final int step;

    public JioConnectTask(JioShareActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void execute() {
        final JioShareActivity activity = this.activity;
        if (!(activity.service instanceof TranService) || activity.transferManager == null) {
            return;
        }
        if (step != 0) {
            if (activity.shareSession != null) {
                activity.shareSession.hotspot.stop();
                activity.shareSession.hotspot.start(true);
            }
            return;
        }
        List<Object> all = IconCache.allItems();
        if (all.isEmpty()) {
            // Nothing chosen yet: the file selection opens instead.
            TaskExecutor.execute(new ScheduleShareTask(activity));
            return;
        }
        ShareNames.items.clear();
        ShareNames.items.addAll(all);
        // Only FileItem sizes are summed; other items add nothing, so a choice without files
        // leaves total at 0 and detail null.
        long total = 0;
        for (Object item : all) {
            IconCache.idOf(item);
            if (item instanceof FileItem) {
                total += ((FileItem) item).getSize();
            }
        }
        // One named ContentItem shows its own name; anything else shows the count, e.g. three
        // chosen items give "3".
        final String itemName = all.size() == 1 && all.get(0) instanceof ContentItem && ((ContentItem) all.get(0)).getName() != null
                ? ((ContentItem) all.get(0)).getName() : String.valueOf(all.size());
        final String detail = total > 0 ? FileSizeUtils.formatSize(total) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The texts are dropped when the screen is already gone by the time the main
                // thread runs this.
                if (!DateUtils.isGone(activity)) {
                    activity.itemName = itemName;
                    activity.detailText = detail;
                    activity.updateTexts();
                }
            }
        });
        // Session and request are created once per activity and reused by later runs;
        // addRequest(5) is called only while no request is pending.
        if (activity.shareSession == null) {
            if (activity.pendingRequest == null) {
                activity.pendingRequest = activity.transferManager.addRequest(5);
            }
            activity.shareSession = new ShareSession(activity.transferManager.getHotspot());
            activity.shareSession.addListener(activity.sessionListener);
        }
        // The listener is published again on every run, even when the session already existed.
        AppState.shareListener = activity.sessionListener;
        activity.shareSession.hotspot.start(true);
    }
}
