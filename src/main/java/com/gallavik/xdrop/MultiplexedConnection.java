package com.gallavik.xdrop;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Connection-level state a stream timeout needs: the writer thread, and the "degraded" ping
 * counters (a ping is sent when a stream times out; no pong by the deadline means the connection
 * is unhealthy). Frame writing is left to the protocol implementation.
 */
public abstract class MultiplexedConnection {
    public final String connectionName;
    public final ScheduledThreadPoolExecutor writerExecutor;
    public long degradedPingsSent;
    public long degradedPongsReceived;
    public long degradedPongDeadlineNs;

    public MultiplexedConnection(String connectionName) {
        this.connectionName = connectionName;
        this.writerExecutor = new ScheduledThreadPoolExecutor(1,
                new NamedThreadFactory("OkHttp " + connectionName + " Writer", false));
    }

    /** Queues a RST_STREAM with errorCode for streamId on the writer thread. */
    public abstract void writeResetLater(int streamId, int errorCode);

    /** Writes a PING frame (reply true for a pong) carrying the two payload words. */
    public abstract void writePing(boolean reply, int payload1, int payload2);

    /** Forgets a stream that has ended. */
    public abstract void removeStream(int streamId);

    /** False once a degraded ping went unanswered past its deadline. */
    public final synchronized boolean isHealthy(long nowNs) {
        return degradedPongsReceived >= degradedPingsSent || nowNs < degradedPongDeadlineNs;
    }
}
