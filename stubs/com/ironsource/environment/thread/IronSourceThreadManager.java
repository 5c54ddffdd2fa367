// Stand-in for the IronSource ad SDK, not the SDK.
package com.ironsource.environment.thread;

import java.util.concurrent.CountDownLatch;

public class IronSourceThreadManager {

    /** The step a waiting thread posted: release it. */
    public static void c(CountDownLatch latch) {
        latch.countDown();
    }
}
