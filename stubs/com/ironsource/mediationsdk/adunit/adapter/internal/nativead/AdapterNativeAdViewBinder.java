// Stand-in for the IronSource ad SDK, not the SDK: binds a native ad to the app's view.
package com.ironsource.mediationsdk.adunit.adapter.internal.nativead;

import android.view.View;

public class AdapterNativeAdViewBinder {
    private View nativeAdView;
}
