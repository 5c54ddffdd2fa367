package com.gallavik.xdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.ad.RemoveAdTipDialogFragment;
import com.ironsource.mediationsdk.ISBannerSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's ad rules against the IronSource stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final long MIN = 60_000L;

    @Before
    public void laterRun() {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("KEY_SHOW_AGREEMENT", true);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("HAVE_SET_NICKNAME", true);
        AdManager.lastShownTime = 0;
        AdManager.rateDialogRef = null;
        AdManager.tipDialogRef = null;
    }

    /** Boots home (the SDK loads an interstitial) and resumes it once more; returns how many interstitials showed. */
    private int resumeHome(ActivityController<MainActivity> home) throws Exception {
        long before = AdManager.lastShownTime;
        home.pause().resume();
        AppStartTest.settle(500);
        return AdManager.lastShownTime != before ? 1 : 0;
    }

    private ActivityController<MainActivity> home() throws Exception {
        AppStartTest.grantAllFilesAccess();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AppStartTest.settle(1500);
        return home;
    }

    /** A home resume shows the interstitial once, and not again within 5 minutes. */
    @Test
    public void interstitialOnHomeResumeNotTwiceIn5Minutes() throws Exception {
        ActivityController<MainActivity> home = home();
        AdManager.lastShownTime = System.currentTimeMillis() - 6 * MIN;
        assertTrue(AdManager.interstitialReady || resumeHome(home) == 0);
        assertEquals(1, resumeHome(home));
        AppStartTest.settle(500); // the SDK loads the next one
        assertTrue(AdManager.interstitialReady);
        assertEquals(0, resumeHome(home));
    }

    /** During ad-free time, or with ads off, a resume shows nothing though an ad is loaded. */
    @Test
    public void noInterstitialDuringAdFreeTimeOrWithAdsOff() throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).putLong(UserSettings.KEY_AD_FREE_TIME, System.currentTimeMillis() + 60 * MIN);
        ActivityController<MainActivity> home = home();
        AdManager.lastShownTime = System.currentTimeMillis() - 6 * MIN;
        assertTrue(AdManager.interstitialReady);
        assertEquals(0, resumeHome(home));

        new Preferences(RuntimeEnvironment.getApplication()).putLong(UserSettings.KEY_AD_FREE_TIME, 0L);
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean(HashUtils.KEY_ADS_ENABLED, false);
        assertEquals(0, resumeHome(home));
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean(HashUtils.KEY_ADS_ENABLED, true);
        assertEquals(1, resumeHome(home));
    }

    /** Watching the rewarded ad from the remove-ads tip moves the ad-free expiry 3 days on; the dialog shows the date. */
    @Test
    public void rewardedAdAddsThreeAdFreeDays() throws Exception {
        ActivityController<MainActivity> home = home();
        long start = System.currentTimeMillis();
        AdManager.showRemoveAdTip(home.get()); // what the home screen's remove-ads tile does
        AppStartTest.settle(300);
        DialogFragment tip = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("reward_tip");
        assertNotNull(tip);
        assertTrue(ProfileSettingsTest.clickText(tip.getDialog().getWindow().getDecorView(),
                home.get().getString(R.string.feed_feature_remove_ad_tip_watch)));
        AppStartTest.settle(500);
        long expiry = UserSettings.getAdFreeTime();
        assertTrue(expiry >= start + 3 * 24 * 60 * MIN && expiry <= System.currentTimeMillis() + 3 * 24 * 60 * MIN);
        DialogFragment rate = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("reward_rate");
        assertNotNull(rate);
        assertTrue(ProfileSettingsTest.texts(rate.getDialog().getWindow().getDecorView())
                .contains(RemoveAdTipDialogFragment.formatDate(expiry)));
    }

    /** A reward during ad-free time extends from the stored expiry, not from now. */
    @Test
    public void rewardExtendsRunningAdFreeTime() throws Exception {
        long later = System.currentTimeMillis() + 2 * 24 * 60 * MIN;
        new Preferences(RuntimeEnvironment.getApplication()).putLong(UserSettings.KEY_AD_FREE_TIME, later);
        home();
        new RewardedAdListener().onRewardedVideoAdRewarded(null);
        assertEquals(later + 3 * 24 * 60 * MIN, UserSettings.getAdFreeTime());
    }

    /** "Watch" with no rewarded ad loaded asks the SDK to load one and grants nothing. */
    @Test
    public void watchWithoutLoadedAdGrantsNothing() throws Exception {
        ActivityController<MainActivity> home = home();
        AdManager.rewardedReady = false;
        AdManager.showRemoveAdTip(home.get());
        AppStartTest.settle(300);
        DialogFragment tip = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("reward_tip");
        assertTrue(ProfileSettingsTest.clickText(tip.getDialog().getWindow().getDecorView(),
                home.get().getString(R.string.feed_feature_remove_ad_tip_watch)));
        AppStartTest.settle(500);
        assertEquals(0L, UserSettings.getAdFreeTime());
        assertTrue(AdManager.rewardedReady); // the stand-in answered the load
    }

    /** The in-house banner shows, and hides once the companion package is installed. */
    @Test
    public void bannerHidesWhenCompanionInstalled() throws Exception {
        MainActivity home = home().get();
        AdFrameLayout frame = new AdFrameLayout(home);
        AdManager.showBanner(frame, ISBannerSize.BANNER);
        assertTrue(frame.getChildCount() > 0);
        assertEquals(View.VISIBLE, frame.getVisibility());

        PackageInfo lite = new PackageInfo();
        lite.packageName = "com.share.transfer.file.lite";
        shadowOf(home.getPackageManager()).installPackage(lite);
        AdManager.showBanner(frame, ISBannerSize.BANNER);
        assertEquals(View.GONE, frame.getVisibility());
    }
}
