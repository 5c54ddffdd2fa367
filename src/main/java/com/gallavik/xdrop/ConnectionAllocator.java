/*
 * Finds the connection for one call and ends its use once the exchange is done, with all shared
 * state guarded by the connection pool's monitor. newStream calls findConnection, which reuses the
 * allocator's own connection if it still takes new streams, otherwise takes healthy pooled ones
 * (closing stale ones), and else resolves the host and connects a new one that it then adds to the
 * pool. streamFinished and release both go through releaseConnection, which detaches this
 * allocator and lets the pool decide whether the now idle connection must be closed. Sockets are
 * always closed after the lock is dropped.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;

/**
 * Finds a connection for one call (pooled, else new) and creates its exchange. When the exchange
 * ends, the connection goes back to the pool or is closed.
 */
public final class ConnectionAllocator {
    public final HttpClient client;
    public final ConnectionRequest address;
    public final CallState call;
    /** Where this call was started, kept for leak reports. */
    public Object callStackTrace;
    public Connection connection;
    /**
     * Non-null while an exchange runs: findConnection refuses to start a second one, and
     * releaseConnection keeps the connection until it is cleared.
     */
    public HttpStream codec;
    public boolean released;
    public boolean canceled;

    public ConnectionAllocator(HttpClient client, ConnectionRequest address, CallState call) {
        this.client = client;
        this.address = address;
        this.call = call;
    }

    public HttpStream newStream(Chain chain) throws IOException {
        Connection connection = findConnection(chain.connectTimeout);
        HttpStream codec = connection.newCodec(client, this, chain.readTimeout, chain.writeTimeout);
        synchronized (client.connectionPool) {
            // Set under the pool lock so that cancel and streamFinished, which read it under the
            // same lock, see it.
            this.codec = codec;
        }
        return codec;
    }

    private Connection findConnection(int connectTimeout) throws IOException {
        ConnectionPool pool = client.connectionPool;
        synchronized (pool) {
            // Checked in this order: a released allocator is a caller error, a running exchange is
            // a caller error, and cancel is reported as an I/O failure.
            if (released) throw new IllegalStateException("released");
            if (codec != null) throw new IllegalStateException("codec != null");
            if (canceled) throw new IOException("Canceled");
            if (connection != null && !connection.noNewStreams) return connection;
        }
        while (true) {
            Connection pooled = pool.get(address, this);
            if (pooled == null) break;
            // The health check gets true for every method except GET, e.g. a POST passes true.
            if (pooled.isHealthy(!call.request.method.equals("GET"))) return pooled;
            // A stale pooled connection is closed and never offered again.
            synchronized (pool) {
                // Marks it, detaches this allocator and drops it from the pool, so the next
                // pool.get in this loop cannot hand it out again.
                pooled.noNewStreams = true;
                release(pooled);
                pool.connections.remove(pooled);
            }
            ByteStringUtil.closeQuietly(pooled.socket);
        }
        // Always a direct route to the first address that resolve returns.
        ConnectionListener route = new ConnectionListener(address, Proxy.NO_PROXY, resolve());
        Connection result = new Connection(pool, route);
        synchronized (pool) {
            // Checked again because cancel may have run during DNS resolution; acquiring before
            // connect lets cancel reach the connection while it connects.
            if (canceled) throw new IOException("Canceled");
            acquire(result);
        }
        try {
            result.connect(connectTimeout, client.readTimeout, client.writeTimeout);
        } catch (IOException e) {
            synchronized (pool) {
                // A connection that failed to connect is detached and never put in the pool.
                release(result);
            }
            throw e;
        }
        // Added only after a successful connect; put also runs the pool's cleanup.
        pool.put(result);
        return result;
    }

    private InetSocketAddress resolve() throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(address.host);
        if (addresses.length == 0) throw new UnknownHostException(address.host);
        return new InetSocketAddress(addresses[0], address.port);
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    /** Stops new exchanges on the current connection; it closes once this one ends. */
    public void noNewStreams() {
        synchronized (client.connectionPool) {
            if (connection != null) connection.noNewStreams = true;
        }
    }

    /** Called by the exchange when its response body is done; bytesRead is for reporting only. */
    public void streamFinished(boolean noNewStreams, HttpStream codec, long bytesRead, IOException e) {
        Connection closing;
        synchronized (client.connectionPool) {
            if (codec == null || codec != this.codec) {
                throw new IllegalStateException("expected " + this.codec + " but was " + codec);
            }
            // Counts the exchange as a success only when the connection may be reused.
            if (!noNewStreams && connection != null) connection.successCount++;
            this.codec = null;
            if (noNewStreams && connection != null) connection.noNewStreams = true;
            closing = releaseConnection();
        }
        if (closing != null) ByteStringUtil.closeQuietly(closing.socket);
        // Ends the call's timeout, passing the exchange's failure, which may be null.
        call.exitTimeout(e);
    }

    public void release() {
        Connection closing;
        synchronized (client.connectionPool) {
            released = true;
            closing = releaseConnection();
        }
        if (closing != null) ByteStringUtil.closeQuietly(closing.socket);
    }

    // Lets go of the connection once no exchange is running; returns it if it must be closed.
    private Connection releaseConnection() {
        // While an exchange is open the connection stays held, so release() alone does not free it
        // until streamFinished runs.
        if (codec != null || connection == null) return null;
        Connection released = connection;
        release(released);
        if (released.allocations.isEmpty()) {
            released.idleAtNanos = System.nanoTime();
            // True means the pool dropped it (e.g. noNewStreams set, or maxIdleConnections is 0),
            // so the caller closes its socket.
            if (client.connectionPool.connectionBecameIdle(released)) return released;
        }
        return null;
    }

    public void acquire(Connection connection) {
        // An allocator holds at most one connection at a time.
        if (this.connection != null) throw new IllegalStateException();
        this.connection = connection;
        connection.allocations.add(new WeakReference<>(this));
    }

    private void release(Connection connection) {
        for (int i = 0, size = connection.allocations.size(); i < size; i++) {
            Reference<ConnectionAllocator> reference = connection.allocations.get(i);
            if (reference.get() == this) {
                connection.allocations.remove(i);
                break;
            }
        }
        // Cleared only if it is this allocator's own connection, as for a stale pooled one taken
        // by pool.get.
        if (this.connection == connection) this.connection = null;
    }

    public void cancel() {
        HttpStream codecToCancel;
        Connection connectionToCancel;
        synchronized (client.connectionPool) {
            canceled = true;
            codecToCancel = codec;
            connectionToCancel = connection;
        }
        // Cancelling the exchange is tried first; the connection itself is cancelled only while no
        // exchange exists.
        if (codecToCancel != null) {
            codecToCancel.cancel();
        } else if (connectionToCancel != null) {
            connectionToCancel.cancel();
        }
    }

    @Override
    public String toString() {
        Connection connection = getConnection();
        return connection != null ? connection.toString() : address.toString();
    }
}
