// Stand-in for the IronSource ad SDK, not the SDK: an internal task holding one deferred step.
package com.ironsource;

public class yc {
    public final Runnable step;

    public yc(Runnable step) {
        this.step = step;
    }

    public static void c(yc task) {
        if (task.step != null) task.step.run();
    }
}
