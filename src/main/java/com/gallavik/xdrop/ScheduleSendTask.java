package com.gallavik.xdrop;

import com.gallavik.xdrop.content.jio.JioShareActivity;

/** Starts the Jio share once nothing is missing: with files chosen the hotspot starts (JioConnectTask), else the selection opens. */
public final class ScheduleSendTask extends ErrorCallback {
    public final JioShareActivity activity;

    public ScheduleSendTask(JioShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Exception e) {
        if (DateUtils.isGone(activity)) {
            return;
        }
        if (IconCache.allItems().isEmpty()) {
            JioShareActivity.scheduleShareFor(activity);
        } else if (!GroupFactory.isHotspotActive(activity)) {
            DelayedTaskUtils.postTaskNow(new JioConnectTask(activity, 0));
        }
    }
}
