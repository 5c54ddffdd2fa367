// Stand-in for the IronSource ad SDK, not the SDK: an internal task holding one deferred step.
package com.ironsource;

public class ma {
    public final Runnable step;

    public ma(Runnable step) {
        this.step = step;
    }

    public static void P(ma task) {
        if (task.step != null) task.step.run();
    }
}
