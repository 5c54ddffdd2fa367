package com.gallavik.xdrop;

import com.gallavik.xdrop.content.jio.JioShareActivity;

/** Nothing chosen yet: opens the file selection for a Jio share; the chosen files come back to the share screen. */
public final class ScheduleShareTask extends ErrorCallback {
    public final JioShareActivity activity;

    public ScheduleShareTask(JioShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Exception e) {
        if (DateUtils.isGone(activity)) {
            return;
        }
        FileSizeUtils.startTransfer(activity, null, TransferType.SEND_JIO, null, "jio_share", null);
        activity.finish();
    }
}
