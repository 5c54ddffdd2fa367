package com.gallavik.xdrop;

public final class TransferTimer {

    public long elapsedNanos;
    public long lastDuration;
    public long duration;

    public long firstTimestamp;
    public long previous;
    public double speed;
    public long peak;
    public double speedSum;
    public long average;

    public LapTimer baseTimer;
    public LapTimer lapTimer;
    public LapTimer startTimer;

    /**
     * Adds the time reported by lapTimer.lap() to the running total in duration.
     */
    public final void accumulateDuration() {
        long time = lapTimer.lap();
        duration += time;
    }

    public final void updateElapsed(long totalRead) {
        // Any exception, such as a null startTimer, is swallowed and leaves the fields unchanged.
        try {
            elapsedNanos = System.nanoTime() - startTimer.startNanos;
            // firstTimestamp keeps the first nonzero totalRead. A read of zero leaves it unset, so
            // a later call can still record it.
            if (firstTimestamp == 0) {
                firstTimestamp = totalRead;
            }
            // Never report a zero duration
            if (elapsedNanos == 0) {
                elapsedNanos = 1;
            }
        } catch (Exception ignored) {
        }
    }

    // ---- download statistics (FileDownloader) ----

    /** Laps of the request/response steps, of the write loop and of the speed window. */
    public LapTimer requestTimer;
    public LapTimer writeTimer;
    public LapTimer speedTimer;
    /** Bytes the download moved; nanoseconds spent waiting for the response, reading, writing, reporting. */
    public long totalBytes;
    public long responseTime;
    public long readTime;
    public long writeTime;
    public long progressTime;
    /** Most buffers a parallel download held at once. */
    public long maxBufferCount;
    /** Bytes received in the first three seconds. */
    public long earlyBytes;
    /** Slowest and fastest chunk speed seen, in KiB/s. */
    public double minSpeed;
    public double maxSpeed;
    /** Set by finish: bytes moved, early bytes, start and end (ms) and the mean rate in KiB/s. */
    public long sentSnapshot;
    public long receivedSnapshot;
    public long start;
    public long last;
    public float rate;
    private long lastSampleNanos;

    /** A chunk was read from the network: the time since the previous read adds to readTime. */
    public final synchronized void sample() {
        long now = System.nanoTime();
        if (lastSampleNanos != 0) {
            readTime += now - lastSampleNanos;
        }
        lastSampleNanos = now;
    }

    /** The download ended after moving bytes: snapshots its totals, times and mean rate. */
    public final void finish(long bytes) {
        totalBytes = bytes;
        last = System.currentTimeMillis();
        long elapsed = requestTimer != null ? System.nanoTime() - requestTimer.startNanos : 0L;
        start = last - elapsed / 1000000L;
        sentSnapshot = bytes;
        receivedSnapshot = earlyBytes;
        rate = elapsed > 0 ? (float) (bytes / 1024.0 / (elapsed / 1e9)) : 0f;
    }
}
