package com.gallavik.xdrop;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One plain TCP connection to a route, carrying one HTTP/1.1 exchange at a time. allocations holds
 * weak references to the allocators using it; an empty list means it is idle in the pool.
 */
public final class Connection {
    public final ConnectionPool pool;
    public final ConnectionListener route;
    public Socket socket;
    public Handshake handshake;
    public HttpVersion protocol;
    /** Always null: these connections speak HTTP/1.1 only. */
    public HttpConnection http2Connection;
    public RealBufferSource source;
    public RequestBodyWriter sink;
    public boolean noNewStreams;
    public int successCount;
    public int allocationLimit = 1;
    public final List<Reference<ConnectionAllocator>> allocations = new ArrayList<>();
    public long idleAtNanos = Long.MAX_VALUE;

    public Connection(ConnectionPool pool, ConnectionListener route) {
        this.pool = pool;
        this.route = route;
    }

    /** Opens the socket with the given timeouts in milliseconds. */
    public void connect(int connectTimeout, int readTimeout, int writeTimeout) throws IOException {
        if (protocol != null) throw new IllegalStateException("already connected");
        Socket rawSocket = route.address.socketFactory.createSocket();
        try {
            rawSocket.setSoTimeout(readTimeout);
            rawSocket.connect(route.socketAddress, connectTimeout);
        } catch (ConnectException e) {
            ByteStringUtil.closeQuietly(rawSocket);
            ConnectException ce = new ConnectException("Failed to connect to " + route.socketAddress);
            ce.initCause(e);
            throw ce;
        } catch (IOException | RuntimeException e) {
            ByteStringUtil.closeQuietly(rawSocket);
            throw e;
        }
        this.socket = rawSocket;
        // Reads and writes each run under a watchdog that closes the socket when they stall.
        TimeoutTask timeout = new TimeoutTask(1, rawSocket);
        TimeoutSource streamSource = new TimeoutSource(timeout, rawSocket.getInputStream());
        this.source = new RealBufferSource(timeout.source(streamSource));
        this.sink = new RequestBodyWriter(timeout.sink(Sink.sink(rawSocket.getOutputStream(), timeout)));
        this.source.timeout().timeout(readTimeout, TimeUnit.MILLISECONDS);
        this.sink.timeout().timeout(writeTimeout, TimeUnit.MILLISECONDS);
        this.protocol = HttpVersion.HTTP_1_1;
    }

    /** True if this connection can carry a new exchange to address. */
    public boolean isEligible(ConnectionRequest address) {
        return allocations.size() < allocationLimit && !noNewStreams && route.address.equals(address);
    }

    public HttpStream newCodec(HttpClient client, ConnectionAllocator allocator, int readTimeout, int writeTimeout) throws SocketException {
        socket.setSoTimeout(readTimeout);
        source.timeout().timeout(readTimeout, TimeUnit.MILLISECONDS);
        sink.timeout().timeout(writeTimeout, TimeUnit.MILLISECONDS);
        return new HttpConnection(client, allocator, this);
    }

    /** False once the socket is closed or shut down, or (unless a GET) the peer closed it. */
    public boolean isHealthy(boolean doExtensiveChecks) {
        if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) return false;
        if (doExtensiveChecks) {
            try {
                int readTimeout = socket.getSoTimeout();
                try {
                    socket.setSoTimeout(1);
                    return !source.exhausted();
                } finally {
                    socket.setSoTimeout(readTimeout);
                }
            } catch (IOException e) {
                // A read timeout means nothing was waiting: the connection is still usable.
                return e instanceof SocketTimeoutException;
            }
        }
        return true;
    }

    public void cancel() {
        connecting = false;
        ByteStringUtil.closeQuietly(socket);
    }

    @Override
    public String toString() {
        return "Connection{" + route.address.host + ":" + route.address.port
                + ", proxy=" + Proxy.NO_PROXY + " protocol=" + protocol + '}';
    }

    // ---- peer channel: a connection this side opens to a peer's channel port ----
    public ConnectionManager manager;
    public PeerRequest peer;
    public volatile boolean connecting;
    public volatile boolean connected;

    public Connection(ConnectionManager manager, PeerRequest peer) {
        this.pool = null;
        this.route = null;
        this.manager = manager;
        this.peer = peer;
    }

    /**
     * Opens the peer channel to peer (address and port) within timeoutMs, and hands it to the
     * manager, which starts its workers; the presence exchange follows.
     */
    public void connect(int timeoutMs) throws IOException {
        if (!connecting) {
            throw new IOException("canceled");
        }
        if (peer == null || peer.address == null || peer.port <= 0) {
            throw new IOException("no address for " + peer);
        }
        Socket raw = new Socket();
        try {
            raw.setTcpNoDelay(true);
            raw.connect(new java.net.InetSocketAddress(peer.address, peer.port), timeoutMs);
        } catch (IOException e) {
            ByteStringUtil.closeQuietly(raw);
            throw e;
        }
        this.socket = raw;
        if (!connecting) {
            ByteStringUtil.closeQuietly(raw);
            throw new IOException("canceled");
        }
        manager.attach(new ConnectionEntry(raw, peer.id));
    }
}
