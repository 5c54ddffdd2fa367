/*
 * A Runnable that carries a LevelPlayNativeAd and its AdInfo. When run, it passes both to one of
 * two static LevelPlayNativeAd methods.
 */
package com.gallavik.xdrop;

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public final class NativeAdTask2 implements Runnable {

	public final LevelPlayNativeAd ad;

	public final AdInfo info;

	public final int action;

	public NativeAdTask2(LevelPlayNativeAd ad, AdInfo info, int action) {
		this.action = action;
		this.ad = ad;
		this.info = info;
	}

	@Override
	public final void run 
	() {
		// Action 0 calls d; every other value, including negatives, calls f.
		switch (action) {
		case 0: {
			LevelPlayNativeAd.d(ad, info);
			break;
		}
		default: {
			LevelPlayNativeAd.f(ad, info);
			break;
		}
	 }
   }

}
