/*
 * Describes where a connection goes and serves as a value key for comparing requests. equals and
 * hashCode use the same four fields: host, port, URL scheme and socket factory, so two requests
 * that differ only in other parts of the URL compare equal.
 */
package com.gallavik.xdrop;

import javax.net.SocketFactory;

/** Where a connection goes: host and port, and the socket factory that makes its sockets. */
public final class ConnectionRequest {
    public final ParsedUrl url;
    public final String host;
    public final int port;
    public final SocketFactory socketFactory;

    public ConnectionRequest(ParsedUrl url, SocketFactory socketFactory) {
        // Guarded because equals and hashCode call the factory's methods.
        if (socketFactory == null) throw new NullPointerException("socketFactory == null");
        this.url = url;
        this.host = url.host;
        this.port = url.port;
        this.socketFactory = socketFactory;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectionRequest
                && ((ConnectionRequest) other).host.equals(host)
                && ((ConnectionRequest) other).port == port
                && ((ConnectionRequest) other).url.scheme.equals(url.scheme)
                && ((ConnectionRequest) other).socketFactory.equals(socketFactory);
    }

    @Override
    public int hashCode() {
        return ((host.hashCode() * 31 + port) * 31 + url.scheme.hashCode()) * 31 + socketFactory.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the scheme and factory, so two unequal requests can print alike.
        return "Address{" + host + ":" + port + "}";
    }
}
