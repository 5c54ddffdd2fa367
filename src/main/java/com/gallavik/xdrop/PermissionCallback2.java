package com.gallavik.xdrop;

import com.gallavik.xdrop.content.webtrans.WebTransActivity;
import com.gallavik.xdrop.service.TranService;

/**
 * Starts what a PC's browser needs (step 0): the service goes to hotspot mode (5, keeping the mode
 * it had in sessionId), and the service's hotspot starts with the page listening; the page then
 * shows the hotspot's name and password. Any other step restarts a running hotspot.
 */
public final class PermissionCallback2 extends BaseTask2 {
    public final WebTransActivity activity;
    public final int step;

    public PermissionCallback2(WebTransActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void execute() {
        WebTransActivity activity = this.activity;
        if (!(activity.service instanceof TranService)) {
            return;
        }
        TranService service = (TranService) activity.service;
        if (step == 0) {
            if (activity.transferTask == null) {
                activity.sessionId = service.getMode();
                service.setMode(5);
                activity.transferTask = service.getHelper();
                activity.transferTask.addCallback(activity.stopListener);
            }
            activity.transferTask.start(true);
        } else if (activity.transferTask != null) {
            activity.transferTask.stop();
            activity.transferTask.start(true);
        }
    }
}
