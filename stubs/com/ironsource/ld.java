// Stand-in for the IronSource ad SDK, not the SDK: internal tasks that hold one deferred step; the
// static entries the app calls run that step.
package com.ironsource;

public class ld {
    public final Runnable step;

    public ld(Runnable step) {
        this.step = step;
    }

    public static void f(ld task) {
        if (task.step != null) task.step.run();
    }

    public static void g(y7 task) {
        if (task.step != null) task.step.run();
    }

    public static class b {
        public final Runnable step;

        public b(Runnable step) {
            this.step = step;
        }

        public static void b(b task) {
            if (task.step != null) task.step.run();
        }
    }
}
