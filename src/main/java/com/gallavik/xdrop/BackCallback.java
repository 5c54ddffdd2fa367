package com.gallavik.xdrop;

import android.window.OnBackInvokedCallback;

/**
 * API 33+ back callback of HostActivity: a back gesture runs the activity's own back handling
 * (BaseActivity sends onBackPressed on to handleBack).
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final HostActivity activity;

    public BackCallback(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
    }
}
