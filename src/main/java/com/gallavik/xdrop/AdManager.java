/*
 * Sets up ironSource interstitial and rewarded ads and fills ad containers with the app's own
 * promotion banner. initAds registers listeners and starts the SDK, and scheduleLoad then posts a
 * load on the shared main-thread handler while either ad type is not ready, but only after
 * initialized is true. showBanner builds the banner layout in place, and showRemoveAdTip opens at
 * most one tip dialog, tracked through a weak reference. All state is static, so every caller
 * shares the same flags and handler.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.ad.RemoveAdTipDialogFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.lang.ref.WeakReference;

public abstract class AdManager {

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread; scheduleLoad
     * clears all of its pending callbacks, not only its own.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean initialized;
    public static long lastShownTime;

    /**
     * Together with rewardedReady, decides whether scheduleLoad posts another load; once both are
     * true nothing is posted.
     */
    public static boolean interstitialReady;
    public static boolean rewardedReady;

    /**
     * One instance shared by every banner, attached to both the download button and the banner
     * root.
     */
    public static final LiteAppInstallListener bannerClickListener = new LiteAppInstallListener();

    /**
     * Weak, so this static field does not keep a dismissed dialog alive; a cleared reference
     * counts as no dialog open.
     */
    public static WeakReference tipDialogRef;
    public static WeakReference rateDialogRef;

    public static void scheduleLoad() {
        if (!initialized) {
            return;
        }
        // Drops whatever was still queued, so a new call replaces a pending load instead of adding
        // a second one.
        mainHandler.removeCallbacksAndMessages(null);
        if (!interstitialReady || !rewardedReady) {
            mainHandler.postDelayed(new LoadAdRunnable(), 0);
        }
    }

    public static void initAds(Activity activity) {
        if (AppUtils.isActivityGone(activity)) {
            return;
        }
        // Any Throwable from the SDK is swallowed, so a failed setup gives the caller no signal.
        try {
            MultiTypeHelper interAdListener = new MultiTypeHelper(10);
            IronSource.setInterstitialListener(interAdListener);
            IronSource.setManualLoadRewardedVideo(new RewardedAdListener());
            // Only the interstitial and rewarded-video units are started; showBanner builds its
            // banners from local layouts, not from the SDK.
            IronSource.init(
                    activity,
                    "YOUR_IRONSOURCE_APP_KEY",
                    new InitCallback(1),
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.REWARDED_VIDEO);
        } catch (Throwable ignored) {
        }
    }

    public static void showBanner(AdFrameLayout adContainer, ISBannerSize bannerSize) {
        if (adContainer == null) {
            return;
        }
        Context context = adContainer.getContext();
        if (AppUtils.isActivityGone(context)) {
            return;
        }
        // Clears earlier content so repeated calls replace the banner instead of stacking copies;
        // a size other than BANNER or LARGE leaves the container empty.
        adContainer.removeAllViews();
        if (bannerSize == ISBannerSize.BANNER) {
            // When that package is installed the small banner is hidden; nothing in showBanner
            // sets the container visible again.
            if (AppUtils2.isPackageInstalled(context, "com.share.transfer.file.lite")) {
                adContainer.setVisibility(View.GONE);
                return;
            }
            // With a non-null root, View.inflate attaches the layout and returns the root, so
            // bannerView is adContainer itself and the click listener set on it covers the whole
            // container.
            View bannerView = View.inflate(context, R.layout.ad_banner_layout, adContainer);
            AppUtils.setImageResourceSafe((ImageView) bannerView.findViewById(R.id.icon), R.drawable.sharemi_lite_ad_icon);
            String name = context.getResources().getString(R.string.sharemi_lite_name_extra);
            ((TextView) bannerView.findViewById(R.id.title)).setText(name);
            AppUtils.setTextResSafe((TextView) bannerView.findViewById(R.id.message), R.string.sharemi_lite_message);
            Button downloadBtn = bannerView.findViewById(R.id.btn_action);
            AppUtils.setTextResSafe(downloadBtn, R.string.common_operate_download);
            downloadBtn.setOnClickListener(bannerClickListener);
            bannerView.setOnClickListener(bannerClickListener);
        } else if (bannerSize == ISBannerSize.LARGE) {
            // Same pattern as the small banner plus a poster in R.id.media, shown whether or not
            // the package is installed.
            View bannerView = View.inflate(context, R.layout.ad_poster_banner_layout, adContainer);
            AppUtils.setImageResourceSafe((ImageView) bannerView.findViewById(R.id.icon), R.drawable.sharemi_lite_ad_icon);
            ImageView posterView = bannerView.findViewById(R.id.media);
            MediaImageLoader.loadResourceId(SizeFormatter.getLoader(context), R.drawable.sharemi_poster, posterView);
            String name = context.getResources().getString(R.string.sharemi_lite_name_extra);
            ((TextView) bannerView.findViewById(R.id.title)).setText(name);

            TextView btnAction = bannerView.findViewById(R.id.btn_action);
            AppUtils.setTextResSafe((TextView) bannerView.findViewById(R.id.message), R.string.sharemi_lite_message);
            AppUtils.setTextResSafe(btnAction, R.string.common_operate_download);
            btnAction.setOnClickListener(bannerClickListener);
            bannerView.setOnClickListener(bannerClickListener);
        }
    }

    public static void showRemoveAdTip(Context context) {
        if (AppUtils.isActivityGone(context)) {
            return;
        }
        // A dialog is built only when none is held or the held one was collected, so calling again
        // while the tip is alive does nothing.
        if (tipDialogRef == null || tipDialogRef.get() == null) {
            // Throws ClassCastException for any context that is not a FragmentActivity, such as an
            // application context.
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager manager = activity.getSupportFragmentManager();
            Bundle bundle = new Bundle();
            String title = AppContext.instance.getString(R.string.feed_feature_remove_ad_tip_title);
            String btn1 = AppContext.instance.getString(R.string.feed_feature_remove_ad_tip_watch);
            String btn2 = AppContext.instance.getString(R.string.common_operate_quit);

            bundle.putString("title", title);
            bundle.putString("btn1", btn1);
            bundle.putString("btn2", btn2);

            ConfirmDialogFragment tipDialog = new RemoveAdTipDialogFragment(activity);
            tipDialogRef = new WeakReference<>(tipDialog);
            tipDialog.dismissListener = new InitCallback(0);
            tipDialog.controller = new MultiTypeHelper(9);
            tipDialog.buttonMode = 2;

            tipDialog.setArguments(bundle);
            tipDialog.showSafely(manager, "reward_tip");
        }
    }
}
