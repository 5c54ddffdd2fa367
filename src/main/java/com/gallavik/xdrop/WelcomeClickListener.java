package com.gallavik.xdrop;

import android.app.Activity;
import android.view.View;

/**
 * The buttons of a welcome page (WebTransWelcomeActivity): 0 the return view closes it, 1 the
 * start button opens the file selection for sending to a PC's browser and closes the welcome page.
 */
public final class WelcomeClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public WelcomeClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (DateUtils.isGone(activity)) {
            return;
        }
        if (action == 1) {
            FileSizeUtils.startTransfer(activity, null, TransferType.SEND_WEB, null, "webshare_welcome", null);
        }
        activity.finish();
    }
}
