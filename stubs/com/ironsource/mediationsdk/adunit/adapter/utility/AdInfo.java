// Stand-in for the IronSource ad SDK, not the SDK: what a loaded ad reports about itself.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    public final String adUnit;
    public final String adNetwork;

    public AdInfo(String adUnit, String adNetwork) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
    }
}
