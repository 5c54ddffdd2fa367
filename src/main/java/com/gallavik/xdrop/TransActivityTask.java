package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.TransActivity;

/**
 * Main-thread steps of the transfer screen, by kind: 0 right after create, binds the screen to
 * TranService; 1 (the screen's app-wide listener) re-reads the page width; 2 a selection with
 * nobody connected goes to the found page to connect first; 3 with peers connected it goes to the
 * session page (the send itself follows, ActionTask 4).
 */
public final class TransActivityTask extends ErrorCallback {
    public final TransActivity activity;
    public final int kind;

    public TransActivityTask(TransActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult(Exception e) {
        TransActivity a = activity;
        if (a.isFinishing()) {
            return;
        }
        switch (kind) {
            case 0:
                ActivityRegistry.register(a.getApplicationContext(), new TransActivityConnection(a));
                return;
            case 1:
                a.pageState.state = AndroidUtils.getScreenWidthOf(a);
                return;
            case 2:
                a.switchPage(PageType.FOUND);
                return;
            default:
                a.switchPage(PageType.SESSION);
        }
    }
}
