package com.gallavik.xdrop;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * A time limit for one operation plus an optional absolute deadline. timeoutNanos 0 means no
 * timeout. NONE ignores every setting (see NoOpTimeout).
 */
public class Timeout {
    public static final Timeout NONE = new NoOpTimeout();

    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;

    public Timeout timeout(long timeout, TimeUnit unit) {
        return setTimeoutUnit(timeout, unit);
    }

    /** Sets the per-operation limit; 0 turns it off. */
    public Timeout setTimeoutUnit(long timeout, TimeUnit unit) {
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0: " + timeout);
        if (unit == null) throw new IllegalArgumentException("unit == null");
        this.timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    /** The per-operation limit in nanoseconds. */
    public long timeoutNanos() {
        return timeoutNanos;
    }

    public boolean hasDeadline() {
        return hasDeadline;
    }

    public long deadlineNanoTime() {
        if (!hasDeadline) throw new IllegalStateException("No deadline");
        return deadlineNanoTime;
    }

    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        return setTimeout(deadlineNanoTime);
    }

    /** Sets the absolute deadline, in System.nanoTime() terms. */
    public Timeout setTimeout(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public Timeout clearTimeout() {
        this.timeoutNanos = 0;
        return this;
    }

    public Timeout clearDeadline() {
        this.hasDeadline = false;
        return this;
    }

    public void throwIfReached() throws InterruptedIOException {
        cancel();
    }

    /**
     * Throws if the thread was interrupted or the deadline has passed, which stops the operation
     * in progress.
     */
    public void cancel() throws InterruptedIOException {
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
