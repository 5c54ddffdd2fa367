package com.gallavik.xdrop;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps idle connections for reuse: at most maxIdleConnections, each for at most keepAlive. Idle
 * ones beyond either limit are closed whenever a connection is added or returned.
 */
public final class ConnectionPool {
    public final int maxIdleConnections;
    public final long keepAliveDurationNs;
    public final ArrayDeque<Connection> connections = new ArrayDeque<>();

    public ConnectionPool(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.maxIdleConnections = maxIdleConnections;
        this.keepAliveDurationNs = timeUnit.toNanos(keepAliveDuration);
        if (keepAliveDuration <= 0) throw new IllegalArgumentException("keepAliveDuration <= 0: " + keepAliveDuration);
    }

    /** An eligible pooled connection for address, now assigned to allocator, or null. */
    public synchronized Connection get(ConnectionRequest address, ConnectionAllocator allocator) {
        for (Connection connection : connections) {
            if (connection.isEligible(address)) {
                allocator.acquire(connection);
                return connection;
            }
        }
        return null;
    }

    public void put(Connection connection) {
        synchronized (this) {
            connections.add(connection);
        }
        cleanup(System.nanoTime());
    }

    /** Called when the last allocator let go; returns true if the connection was dropped. */
    public boolean connectionBecameIdle(Connection connection) {
        boolean removed;
        synchronized (this) {
            removed = connection.noNewStreams || maxIdleConnections == 0;
            if (removed) connections.remove(connection);
        }
        if (!removed) cleanup(System.nanoTime());
        return removed;
    }

    /** Closes idle connections past the keep-alive or beyond the idle limit, oldest first. */
    public void cleanup(long now) {
        List<Connection> evicted = new ArrayList<>();
        synchronized (this) {
            int idle = 0;
            for (Connection connection : connections) {
                if (connection.allocations.isEmpty()) idle++;
            }
            for (Iterator<Connection> i = connections.iterator(); i.hasNext(); ) {
                Connection connection = i.next();
                if (!connection.allocations.isEmpty()) continue;
                if (now - connection.idleAtNanos >= keepAliveDurationNs || idle > maxIdleConnections) {
                    i.remove();
                    idle--;
                    evicted.add(connection);
                }
            }
        }
        for (Connection connection : evicted) {
            ByteStringUtil.closeQuietly(connection.socket);
        }
    }
}
