package com.gallavik.xdrop;

import java.io.IOException;

/**
 * A timeout that fires on its own: the watchdog calls timedOut() when it expires, and callers turn
 * the expiry into an exception with newTimeoutException.
 */
public abstract class IoTimeout extends Timeout {
    public abstract void timedOut();

    public abstract IOException newTimeoutException(IOException cause);
}
