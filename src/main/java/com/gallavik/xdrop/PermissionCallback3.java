package com.gallavik.xdrop;

import android.content.Intent;

import com.gallavik.xdrop.trans.OuterTransActivity;

/**
 * Storage permission asked for a share from another app: once granted the shared items are read
 * and the send starts (DispatchTask 6, after 100 ms like the already-granted path); when denied
 * there is nothing that can be sent and the share screen closes.
 */
public final class PermissionCallback3 extends PermissionCallback {
    public final OuterTransActivity activity;
    public final Intent intent;
    public final int kind;

    public PermissionCallback3(OuterTransActivity activity, Intent intent, int kind) {
        this.activity = activity;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void execute() {
        if (activity.isFinishing()) {
            return;
        }
        activity.pendingTask = new DispatchTask(activity, intent, 6);
        DelayedTaskUtils.postWithDelay(activity.pendingTask, 100L);
    }

    @Override
    public void cancel() {
        activity.finish();
    }
}
