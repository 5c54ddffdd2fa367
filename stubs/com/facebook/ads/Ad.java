// Stand-in for the Facebook Audience Network SDK, not the SDK.
package com.facebook.ads;

public interface Ad {
    interface LoadConfigBuilder {
    }
}
