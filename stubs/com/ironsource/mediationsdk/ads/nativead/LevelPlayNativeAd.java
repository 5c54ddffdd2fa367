// Stand-in for the IronSource ad SDK, not the SDK. No network: the static steps the app defers
// (b loaded, c destroy, d clicked, f impression) only update this object's state.
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public class LevelPlayNativeAd {
    public AdapterNativeAdData data;
    public AdapterNativeAdViewBinder binder;
    public AdInfo adInfo;
    public boolean destroyed;
    public int impressions;
    public int clicks;

    /** The ad finished loading: keep what it delivered. */
    public static void b(LevelPlayNativeAd ad, AdapterNativeAdData data, AdapterNativeAdViewBinder binder, AdInfo info) {
        if (ad.destroyed) return;
        ad.data = data;
        ad.binder = binder;
        ad.adInfo = info;
    }

    /** Destroy: drop the loaded ad. */
    public static void c(LevelPlayNativeAd ad) {
        ad.destroyed = true;
        ad.data = null;
        ad.binder = null;
    }

    /** The ad was clicked. */
    public static void d(LevelPlayNativeAd ad, AdInfo info) {
        if (!ad.destroyed) ad.clicks++;
    }

    /** The ad was seen. */
    public static void f(LevelPlayNativeAd ad, AdInfo info) {
        if (!ad.destroyed) ad.impressions++;
    }
}
