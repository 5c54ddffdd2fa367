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
}
