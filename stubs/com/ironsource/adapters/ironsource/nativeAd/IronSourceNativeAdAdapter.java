// Stand-in for the IronSource ad SDK, not the SDK. The load step builds the ad from its config
// instead of fetching one.
package com.ironsource.adapters.ironsource.nativeAd;

import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;

import org.json.JSONObject;

public class IronSourceNativeAdAdapter {

    public static void a(IronSourceNativeAdAdapter adapter, JSONObject config, NativeAdSmashListener listener, String serverData) {
        if (listener == null) return;
        JSONObject c = config == null ? new JSONObject() : config;
        AdapterNativeAdData data = new AdapterNativeAdData(c.optString("title"), c.optString("body"),
                c.optString("advertiser"), c.optString("callToAction"));
        listener.onNativeAdLoaded(data, new AdapterNativeAdViewBinder());
    }
}
