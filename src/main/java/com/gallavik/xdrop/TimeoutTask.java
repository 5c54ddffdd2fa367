/*
 * Async timeout whose reaction depends on kind. For kind 0 it closes a multiplexed stream with
 * code 6, resets the stream if that close succeeded, and may queue a degraded ping. For kind 1 it
 * closes a socket, and for any other kind it cancels a call. Kinds 0 and 1 report expiry as a
 * SocketTimeoutException that wraps the cause; other kinds use the base exception.
 * exitAndThrowIfTimedOut ends a timed section and throws that exception if the timeout fired.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;

public final class TimeoutTask extends AsyncTimeout
{
    /**
     * Kind also fixes how target is cast: a MultiplexedStream for 0, a Socket for 1, and a
     * CancelableCall otherwise.
     */
    public final int kind;
    public final Object target;

    public TimeoutTask(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public IOException newTimeoutException(IOException cause)
    {
        switch (kind)
        {
            case 0:
            {
                SocketTimeoutException timeout = new SocketTimeoutException("timeout");
                // The cause is chained only when one is given; exitAndThrowIfTimedOut passes null.
                if (cause != null)
                {
                    timeout.initCause(cause);
                }
                return timeout;
            }
            case 1:
            {
                SocketTimeoutException timeout = new SocketTimeoutException("timeout");
                if (cause != null)
                {
                    timeout.initCause(cause);
                }
                return timeout;
            }
            default:
                return super.newTimeoutException(cause);
        }
    }

    @Override
    public final void timedOut()
    {
        switch (kind)
        {
            case 0:
            {
                MultiplexedStream stream = (MultiplexedStream) this.target;
                // The reset is written only when closeInternal returns true.
                if (stream.closeInternal(6))
                {
                    stream.connection.writeResetLater(stream.streamId, 6);
                }
                MultiplexedConnection connection = ((MultiplexedStream) this.target).connection;
                synchronized (connection)
                {
                    long pongsReceived = connection.degradedPongsReceived;
                    long pingsSent = connection.degradedPingsSent;
                    // While an earlier degraded ping is still unanswered, no new one is counted or
                    // sent.
                    if (pongsReceived < pingsSent)
                    {
                        return;
                    }
                    connection.degradedPingsSent = pingsSent + 1L;
                    // The pong deadline is set one second (1,000,000,000 ns) ahead.
                    connection.degradedPongDeadlineNs = System.nanoTime() + 1000000000L;
                }
                try
                {
                    // The task is submitted outside the lock. A rejected submission, as from a
                    // shut-down executor, is ignored, though the ping has already been counted.
                    ScheduledThreadPoolExecutor executor = connection.writerExecutor;
                    Object[] args = {connection.connectionName};
                    executor.execute(new DegradedPingTask(connection, args));
                }
                catch (RejectedExecutionException ignored) {}
                return;
            }
            case 1:
            {
                Socket socket = (Socket) this.target;
                try
                {
                    socket.close();
                }
                catch (Exception e)
                {
                    IoLog.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                }
                catch (AssertionError e)
                {
                    // Only an AssertionError that has a cause and a "getsockname failed" message
                    // is logged and swallowed; any other one is rethrown.
                    if (e.getCause() == null || e.getMessage() == null
                            || !e.getMessage().contains("getsockname failed"))
                    {
                        throw e;
                    }
                    IoLog.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
                }
                return;
            }
            default:
                ((CancelableCall) this.target).cancel();
                return;
        }
    }

    public void exitAndThrowIfTimedOut()
    {
        try
        {
            // exit() returning true means the timeout fired. Any throwable, checked or not, is
            // rethrown unchanged through sneakyThrow.
            if (exit())
            {
                throw newTimeoutException(null);
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
