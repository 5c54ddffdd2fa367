/*
 * Listens for ad SDK initialization, which marks AdManager as initialized and schedules a load.
 * clearState clears one shared reference, chosen by type.
 */
package com.gallavik.xdrop;

import com.ironsource.mediationsdk.sdk.InitializationListener;

public final class InitCallback implements InitializationListener {
    public final int type;

    public InitCallback(int type) {
        this.type = type;
    }

    public void clearState() {
        switch(this.type) {
            case 0:
                AdManager.tipDialogRef = null;
                break;
            case 2:
                AdManager.rateDialogRef = null;
                break;
            // Type 1 and every value other than 0 and 2 reset AppConfig.
            default:
                AppConfig.ready = false;
                AppConfig.pendingConfig = null;
                break;
        }
    }

    @Override
    public void onInitializationComplete() {
        AdManager.initialized = true;
        AdManager.scheduleLoad();
    }
}
