/*
 * Reacts to IronSource rewarded-video events by keeping AdManager.rewardedReady in step with
 * whether a video can be shown. It also grants ad-free time when a reward is earned. Readiness
 * sets the flag, while load failure, close and show failure clear it and call
 * AdManager.scheduleLoad; the other callbacks do nothing. A reward stores the new ad-free end time
 * in preferences. It then shows a rate dialog on the current activity if that activity is alive
 * and no dialog is already held.
 */
package com.gallavik.xdrop;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.gallavik.xdrop.ad.RemoveAdRateDialogFragment;

import java.lang.ref.WeakReference;

public final class RewardedAdListener implements RewardedVideoManualListener {
   @Override
   public final void onRewardedVideoAdRewarded(Placement placement) {
      // Extends from whichever is later, so rewards stack: if ad-free time ends in one day, the
      // new end is four days away; if it already lapsed, the end is three days from now.
      long base = Math.max(UserSettings.getAdFreeTime(), System.currentTimeMillis());
      // Extend the ad-free period by three days
      (new Preferences(AppContext.context)).putString("KEY_AD_FREE_TIME", Long.toString(259200000L + base));
      FragmentActivity activity = (MainActivity) AppGlobals.defaultInstance.currentActivity;
      if(!AppUtils.isActivityGone(activity)) {
         // The dialog is held only through a WeakReference, so a missing or collected dialog lets
         // a new one be created, while a live one prevents showing a duplicate.
         if(AdManager.rateDialogRef == null || AdManager.rateDialogRef.get() == null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            AdManager.rateDialogRef = new WeakReference(new RemoveAdRateDialogFragment(activity));
            ((RemoveAdRateDialogFragment)AdManager.rateDialogRef.get()).dismissListener = new InitCallback(2);
            ((RemoveAdRateDialogFragment)AdManager.rateDialogRef.get()).show(fragmentManager, "reward_rate");
         }

      }
   }

   @Override
   public final void onRewardedVideoAdReady() {
      AdManager.rewardedReady = true;
   }

   @Override
   public final void onRewardedVideoAdLoadFailed(IronSourceError error) {
      AdManager.rewardedReady = false;
      AdManager.scheduleLoad();
   }

   @Override
   public final void onRewardedVideoAvailabilityChanged(boolean available) {
   }

   @Override
   public final void onRewardedVideoAdOpened() {
   }

   @Override
   public final void onRewardedVideoAdClosed() {
      AdManager.rewardedReady = false;
      AdManager.scheduleLoad();
   }

   @Override
   public final void onRewardedVideoAdStarted() {
   }

   @Override
   public final void onRewardedVideoAdEnded() {
   }

   @Override
   public final void onRewardedVideoAdClicked(Placement placement) {
   }

   @Override
   public final void onRewardedVideoAdShowFailed(IronSourceError error) {
      AdManager.rewardedReady = false;
      AdManager.scheduleLoad();
   }
}
