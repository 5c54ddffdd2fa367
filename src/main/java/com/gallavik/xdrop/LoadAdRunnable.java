package com.gallavik.xdrop;

import com.ironsource.mediationsdk.IronSource;

/**
 * Queued on AdManager.mainHandler by AdManager.scheduleLoad: requests whichever ad type is not
 * ready yet. The results come back through the interstitial and rewarded listeners.
 */
public final class LoadAdRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            if (!AdManager.interstitialReady) {
                IronSource.loadInterstitial();
            }
            if (!AdManager.rewardedReady) {
                IronSource.loadManualRewardedVideo();
            }
        } catch (Throwable ignored) {
        }
    }
}
