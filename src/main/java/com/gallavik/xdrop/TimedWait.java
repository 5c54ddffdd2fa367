/*
 * Holds a worker on a lock object for a fixed time, then runs one follow-up step chosen by mode.
 * Mode 0 signals a Monitor, mode 1 also cancels the Monitor's pending Cancelable, and any other
 * mode removes a ConnectionManager's session. The mode, lock and timeout are fixed at
 * construction, and the Monitor-only constructor picks mode 0 with 1500 ms.
 */
package com.gallavik.xdrop;

/**
 * 超時鎖
 */
public final class TimedWait extends BaseTask3
{
    /**
     * Modes 0 and 1 need the lock to be a Monitor and any other value needs a ConnectionManager,
     * because await casts the lock to that type.
     */
    public final int mode;
    public final PeerUpdater lock;
    /**
     * Passed straight to Object.wait, so 0 waits until a notify arrives rather than not waiting at
     * all.
     */
    public final long timeoutMs;

    public TimedWait(PeerUpdater lock, long timeoutMs, int mode)
    {
        super(4);
        this.mode = mode;
        this.lock = lock;
        this.timeoutMs = timeoutMs;
    }

    public TimedWait(Monitor monitor)
    {
        super(4);
        this.mode = 0;
        this.lock = monitor;
        // With this constructor the Monitor is signalled 1500 ms after await starts, or sooner if
        // the Monitor is notified.
        this.timeoutMs = 1500L;
    }

    @Override
    public final void await()
    {
        // Object.wait releases the monitor while waiting, so a notify on the same object also ends
        // the wait before the timeout.
        switch (mode)
        {
            case 0:
                // wait for the timeout, then signal
                synchronized ((Monitor) lock)
                {
                    // The follow-up sits in finally, so it runs whether the wait timed out, was
                    // notified or was interrupted.
                    try
                    {
                        ((Monitor) lock).wait(timeoutMs);
                    }
                    catch (InterruptedException e)
                    {
                        // an interrupt ends the wait early
                    }
                    finally
                    {
                        ((Monitor) lock).signal(null);
                    }
                }
                break;
            case 1:
                // wait for the timeout, then signal and cancel the pending task
                synchronized ((Monitor) lock)
                {
                    try
                    {
                        ((Monitor) lock).wait(timeoutMs);
                    }
                    catch (InterruptedException e)
                    {
                        // an interrupt ends the wait early
                    }
                    finally
                    {
                        ((Monitor) lock).signal(null);
                        Cancelable cancelable = ((Monitor) lock).cancelable;
                        // The field is nulled after cancelling, so a later pass over the same
                        // Monitor does not cancel the same task twice.
                        if (cancelable != null)
                        {
                            cancelable.cancel();
                            ((Monitor) lock).cancelable = null;
                        }
                    }
                }
                break;
            default:
                // wait for the timeout, then clear the session
                synchronized ((ConnectionManager) lock)
                {
                    try
                    {
                        ((ConnectionManager) lock).wait(timeoutMs);
                    }
                    catch (Exception e)
                    {
                        // any exception ends the wait early
                    }
                    finally
                    {
                        ((ConnectionManager) lock).removeSession(null);
                    }
                }
                break;
        }
    }
}
