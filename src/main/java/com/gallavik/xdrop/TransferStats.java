/*
 * Plain mutable counters for bytes, times, speed and completion, with no behaviour of their own.
 */
package com.gallavik.xdrop;

public final class TransferStats {
    public long sentBytes;
    public long receivedBytes;
    public long lastSentBytes;
    public long lastReceivedBytes;
    public long lastTime;
    public long startTime;
    public float speed;
    public boolean finished;
}
