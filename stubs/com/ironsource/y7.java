// Stand-in for the IronSource ad SDK, not the SDK: an internal task holding one deferred step.
package com.ironsource;

public class y7 {
    public final Runnable step;

    public y7(Runnable step) {
        this.step = step;
    }
}
