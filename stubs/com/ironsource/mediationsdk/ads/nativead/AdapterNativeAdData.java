// Stand-in for the IronSource ad SDK, not the SDK: the texts of a native ad.
package com.ironsource.mediationsdk.ads.nativead;

public class AdapterNativeAdData {
    public final String title;
    public final String body;
    public final String advertiser;
    public final String callToAction;

    public AdapterNativeAdData(String title, String body, String advertiser, String callToAction) {
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
    }
}
