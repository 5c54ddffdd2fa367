package com.gallavik.xdrop;

/**
 * A background task that waits on the owner until the given timeout, then removes the session.
 */
public final class TimedReleaseTask extends BaseTask3 {

    public final ConnectionManager owner;
    public final ConnectionEntry request;
    public final long timeoutMs;

    public TimedReleaseTask(ConnectionManager owner1, ConnectionEntry request1) {
        super(4);
        owner = owner1;
        timeoutMs = 1500l;
        request = request1;
    }

    /**
     * Waits up to 1500 ms on the owner's monitor, or less if notified. removeSession sits in
     * finally, so it runs on timeout, on notify or on interrupt, with the lock still held.
     */
    @Override
    public final void run() {
        synchronized (owner) {
            try {
                owner.wait(timeoutMs);
            } catch (Exception ignored) {
            } finally {
                owner.removeSession(request);
            }
        }
    }
}
