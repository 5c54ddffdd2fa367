/*
 * Decides in the background whether an interstitial ad is due. On the UI thread it shows one
 * through IronSource only when an ad is loaded and more than five minutes have passed.
 */
package com.gallavik.xdrop;

import com.ironsource.mediationsdk.IronSource;

public final class InterstitialAdTask extends BaseTask {
	public boolean interstitialReady;

	@Override
	public final void doInBackground() {
		// Due only once the stored next-ad time has passed and ads are enabled.
		long deadline = DeviceInfo.getNextAdTime();
		interstitialReady = System.currentTimeMillis() > deadline && HashUtils.isAdsEnabled();
	}

	@Override
	public final void onPostExecute(Exception e) {
		if (interstitialReady) {
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - AdManager.lastShownTime;
			// At most one interstitial every 5 minutes
			if (interval > 300000 && AdManager.interstitialReady) {
				IronSource.showInterstitial();
			}
		}
	}
}
