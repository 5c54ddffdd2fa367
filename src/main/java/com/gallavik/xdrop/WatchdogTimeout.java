/*
 * Tracks I/O timeouts in one class-wide linked list that starts at a sentinel head node and stays
 * sorted by deadline, all guarded by the WatchdogTimeout class lock. schedule inserts a node and,
 * on first use, starts a daemon watchdog thread, whose waiting is done by takeFirstTimedOut. exit
 * unlinks the node through cancelScheduled. Each schedule must be matched by one exit before the
 * next schedule.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class WatchdogTimeout extends IoTimeout {

    /**
     * 60 s, that is 60,000 ms or 60,000,000,000 ns, which bounds how long an empty queue is waited
     * on.
     */
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60L);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    /**
     * Sentinel with no deadline of its own, null until the first schedule.
     */
    public static WatchdogTimeout head;

    public WatchdogTimeout next;
    public boolean inQueue;
    /**
     * Absolute System.nanoTime value at which this node times out.
     */
    public long timeoutAt;

    // Caller must hold the WatchdogTimeout class lock.
    public static WatchdogTimeout takeFirstTimedOut() throws InterruptedException {
        WatchdogTimeout node = head.next;
        if (node == null) {
            long startNanos = System.nanoTime();
            WatchdogTimeout.class.wait(IDLE_TIMEOUT_MILLIS);
            // Returning head means the queue stayed empty for the full idle period; null means
            // something was added or the wait woke early, so the caller must check again.
            return head.next == null && System.nanoTime() - startNanos >= IDLE_TIMEOUT_NANOS ? head : null;
        } else {
            long waitNanos = node.timeoutAt - System.nanoTime();
            if (waitNanos > 0) {
                long waitMillis = waitNanos / 1000000L;
                // Splits the wait into millis and leftover nanos: 2,500,000 ns waits 2 ms plus
                // 500,000 ns.
                WatchdogTimeout.class.wait(waitMillis, (int) (waitNanos - 1000000L * waitMillis));
                return null;
            } else {
                // An expired first node is unlinked and returned with its next cleared.
                WatchdogTimeout.head.next = node.next;
                node.next = null;
                return node;
            }
        }
    }

    public final void schedule() {
        if (inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        } else {
            long timeoutNanos = this.timeoutNanos;
            boolean hasDeadline = this.hasDeadline;
            // With neither a timeout nor a deadline, nothing is queued and inQueue stays false.
            if (timeoutNanos != 0L || hasDeadline) {
                inQueue = true;
                Class<WatchdogTimeout> c = WatchdogTimeout.class;
                synchronized (c) {
                    if (WatchdogTimeout.head == null) {
                        WatchdogTimeout.head = new WatchdogTimeout();
                        Thread thread = new WatchdogThread("Okio Watchdog");
                        thread.setDaemon(true);
                        thread.start();
                    }
                    long startNanos = System.nanoTime();
                    if (timeoutNanos != 0L && hasDeadline) {
                        // The earlier bound wins: a 5 s timeout with a deadline 3 s away gives
                        // timeoutAt = start + 3 s.
                        timeoutAt = Math.min(timeoutNanos, deadlineNanoTime() - startNanos) + startNanos;
                    } else if (timeoutNanos != 0L) {
                        timeoutAt = startNanos + timeoutNanos;
                    } else {
                        if (!hasDeadline) {
                            throw new AssertionError();
                        }
                        timeoutAt = deadlineNanoTime();
                    }
                    long remainingNanos = timeoutAt - startNanos;
                    // Keep the queue sorted by remaining time
                    WatchdogTimeout prev = WatchdogTimeout.head;
                    WatchdogTimeout node;
                    while (true) {
                        node = prev.next;
                        // Comparing durations from the same start, instead of raw nanoTime values,
                        // keeps the order right if nanoTime wraps; strict less-than puts a node
                        // after others with an equal deadline.
                        if (node == null || remainingNanos < node.timeoutAt - startNanos) {
                            break;
                        }

                        prev = node;
                    }
                    next = node;
                    prev.next = this;
                    if (prev == WatchdogTimeout.head) {
                        // Only a new first node changes the earliest deadline, so the watchdog is
                        // woken just then.
                        c.notify();
                    }
                }
            }
        }
    }

    public final void exit(boolean throwOnTimeout) throws IOException {
        if (cancelScheduled() && throwOnTimeout) {
            throw newTimeoutException(null);
        }
    }

    // Returns true if the timeout already fired and was removed by the watchdog.
    public final boolean cancelScheduled() {
        boolean timedOut = false;
        if (!inQueue) {
            return timedOut;
        } else {
            inQueue = false;
            Class<WatchdogTimeout> c = WatchdogTimeout.class;
            synchronized (c) {
                WatchdogTimeout prev = WatchdogTimeout.head;
                while (true) {
                    if (prev == null) {
                        break;
                    } else {
                        WatchdogTimeout node = prev.next;
                        if (node == this) {
                            prev.next = next;
                            next = null;
                            return false;
                        } else {
                            prev = node;
                        }
                    }
                }
            }
            timedOut = true;
        }
        return timedOut;
    }


    public void timedOut() {
    }

    public IOException newTimeoutException(IOException cause) {
        InterruptedIOException exception = new InterruptedIOException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }

        return exception;
    }
}
