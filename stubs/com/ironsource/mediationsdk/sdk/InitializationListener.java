// Stand-in for the IronSource ad SDK, not the SDK.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
