package com.gallavik.xdrop;

/**
 * Timeout run by the watchdog thread. enter() starts the clock, exit() stops it and reports
 * whether it fired in between.
 */
public class AsyncTimeout extends Sink {

    public final void enter() {
        schedule();
    }

    /** Returns true if the timeout fired while entered. */
    public final boolean exit() {
        return cancelScheduled();
    }

    /** Same as exit(): stops the clock and returns whether it had fired. */
    public final boolean hasTimedOut() {
        return cancelScheduled();
    }
}
