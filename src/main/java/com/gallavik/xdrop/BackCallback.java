package com.gallavik.xdrop;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

/**
 * The predictive-back callback HostActivity registers on API 33 and above: a system back gesture
 * goes through the activity's own back handling, as the back key does.
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final Activity activity;

    public BackCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
    }
}
