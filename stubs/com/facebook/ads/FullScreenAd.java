// Stand-in for the Facebook Audience Network SDK, not the SDK.
package com.facebook.ads;

public interface FullScreenAd extends Ad {
    interface ShowConfigBuilder {
    }
}
