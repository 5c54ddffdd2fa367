package com.gallavik.xdrop;

/** Sends the ping that checks whether a connection with a timed-out stream still answers. */
public final class DegradedPingTask extends NamedRunnable {
    /** Payload that marks the ping as a degraded-connection check. */
    public static final int DEGRADED_PING = 2;
    public final MultiplexedConnection connection;

    public DegradedPingTask(MultiplexedConnection connection, Object[] args) {
        super("OkHttp %s ping", args);
        this.connection = connection;
    }

    @Override
    public void execute() {
        connection.writePing(false, DEGRADED_PING, 0);
    }
}
