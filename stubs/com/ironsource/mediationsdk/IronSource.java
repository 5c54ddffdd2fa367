// Stand-in for the IronSource ad SDK, not the SDK. It serves no network ads: loads succeed at once,
// shows run their callbacks on the main thread, so the app's own ad rules can run.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.lang.ref.WeakReference;

public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER, NATIVE_AD }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static volatile boolean initialized;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedAvailable;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoManualListener rewardedListener;
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private IronSource() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    /** Like the SDK, a second init is ignored; the first one reports completion asynchronously. */
    public static synchronized void init(Activity activity, String appKey, final InitializationListener listener,
                                         AD_UNIT... adUnits) {
        if (initialized) {
            return;
        }
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey");
        }
        initialized = true;
        if (activity != null) {
            resumedActivity = new WeakReference<>(activity);
        }
        if (listener != null) {
            handler.post(listener::onInitializationComplete);
        }
    }

    public static void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }

    public static void loadInterstitial() {
        handler.post(() -> {
            InterstitialListener l = interstitialListener;
            if (!initialized) {
                if (l != null) l.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() not called"));
                return;
            }
            interstitialReady = true;
            if (l != null) l.onInterstitialAdReady();
        });
    }

    public static void showInterstitial() {
        handler.post(() -> {
            InterstitialListener l = interstitialListener;
            if (!interstitialReady) {
                if (l != null) l.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no interstitial loaded"));
                return;
            }
            // An interstitial is used up once shown.
            interstitialReady = false;
            if (l != null) {
                l.onInterstitialAdOpened();
                l.onInterstitialAdShowSucceeded();
                l.onInterstitialAdClosed();
            }
        });
    }

    public static void loadManualRewardedVideo() {
        handler.post(() -> {
            RewardedVideoManualListener l = rewardedListener;
            if (!initialized) {
                if (l != null) l.onRewardedVideoAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() not called"));
                return;
            }
            rewardedAvailable = true;
            if (l != null) {
                l.onRewardedVideoAdReady();
                l.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }

    public static void showRewardedVideo() {
        handler.post(() -> {
            RewardedVideoManualListener l = rewardedListener;
            if (!rewardedAvailable) {
                if (l != null) l.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no rewarded video loaded"));
                return;
            }
            rewardedAvailable = false;
            if (l != null) {
                Placement placement = new Placement(0, "DefaultRewardedVideo", "Virtual Item", 1);
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAvailabilityChanged(false);
                l.onRewardedVideoAdStarted();
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(placement);
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
