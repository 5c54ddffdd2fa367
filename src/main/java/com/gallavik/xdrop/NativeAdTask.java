/*
 * A Runnable that defers one of two static calls, chosen by kind. Kind 0 passes an
 * IronSourceNativeAdAdapter, a JSONObject, a NativeAdSmashListener and a String to
 * IronSourceNativeAdAdapter.a. Any other kind passes a LevelPlayNativeAd, its AdapterNativeAdData,
 * an AdapterNativeAdViewBinder and an AdInfo to LevelPlayNativeAd.b. The four Object fields are
 * cast only when run executes, so a mismatch surfaces then as ClassCastException.
 */
package com.gallavik.xdrop;

import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import org.json.JSONObject;

public final class NativeAdTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object listener;
    public final Object extra;

    public NativeAdTask(Object target, Object payload, Object listener, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.listener = listener;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IronSourceNativeAdAdapter.a((IronSourceNativeAdAdapter) this.target, (JSONObject) this.payload, (NativeAdSmashListener) this.listener, (String) this.extra);
                return;
            default:
                LevelPlayNativeAd.b((LevelPlayNativeAd) this.target, (AdapterNativeAdData) this.payload, (AdapterNativeAdViewBinder) this.listener, (AdInfo) this.extra);
                return;
        }
    }
}
