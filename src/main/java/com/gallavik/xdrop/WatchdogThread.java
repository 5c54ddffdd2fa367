package com.gallavik.xdrop;

/**
 * Daemon thread that waits for the earliest queued WatchdogTimeout and fires it. It ends after the
 * queue has stayed empty for the idle period; the next schedule starts a new one.
 */
public final class WatchdogThread extends Thread {
    public WatchdogThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                WatchdogTimeout timedOut;
                synchronized (WatchdogTimeout.class) {
                    timedOut = WatchdogTimeout.takeFirstTimedOut();
                    if (timedOut == null) continue;
                    if (timedOut == WatchdogTimeout.head) {
                        WatchdogTimeout.head = null;
                        return;
                    }
                }
                // Fired outside the lock, so a slow timedOut() does not hold up scheduling.
                timedOut.timedOut();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
