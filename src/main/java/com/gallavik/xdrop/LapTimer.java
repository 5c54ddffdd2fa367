/*
 * Measures nanosecond gaps between lap calls; lap touches only lastNanos, so the first call
 * returns the raw clock value.
 */
package com.gallavik.xdrop;

public final class LapTimer {
    public long elapsed;
    public long lastNanos;
    public long startNanos;

    // 记录当前时间并计算与上次调用的时间间隔
    public long lap() {
        long currentNanos = System.nanoTime();
        long interval = currentNanos - lastNanos;
        lastNanos = currentNanos;
        return interval;
    }
}
