/*
 * Static helpers that obtain the load and show config builders for a rewarded video ad, each
 * delegating straight to the given API object.
 */
package com.gallavik.xdrop;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.RewardedVideoAdApi;

public abstract class AdConfigs {
    public static Ad.LoadConfigBuilder loadAdConfig(RewardedVideoAdApi api) {
        return api.buildLoadAdConfig_2();
    }

    public static FullScreenAd.ShowConfigBuilder showAdConfig(RewardedVideoAdApi api) {
        return api.buildShowAdConfig_2();
    }
}
