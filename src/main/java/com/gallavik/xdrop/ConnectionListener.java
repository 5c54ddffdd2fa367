/*
 * Immutable value pairing a ConnectionRequest, an optional Proxy and a resolved socket address,
 * with equality and hashing over all three fields so instances can serve as map or set keys.
 */
package com.gallavik.xdrop;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class ConnectionListener {
    public final ConnectionRequest address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    /**
     * The request and socket address are required and rejected with a NullPointerException when
     * null; the proxy is stored as given, null included.
     */
    public ConnectionListener(ConnectionRequest connectionRequest, Proxy proxy, InetSocketAddress inetSocketAddress) {
        if (connectionRequest == null) {
            throw new NullPointerException("address == null");
        } else if (inetSocketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        } else {
            this.address = connectionRequest;
            this.proxy = proxy;
            this.socketAddress = inetSocketAddress;
        }
    }

    public final boolean equals(Object obj) {
        return (obj instanceof ConnectionListener) && ((ConnectionListener) obj).address.equals(this.address) && ((ConnectionListener) obj).proxy.equals(this.proxy) && ((ConnectionListener) obj).socketAddress.equals(this.socketAddress);
    }

    public final int hashCode() {
        // For field hashes a, p and s the result is ((a + 527) × 31 + p) × 31 + s, where 527 is 17
        // × 31.
        return ((((this.address.hashCode() + 527) * 31) + this.proxy.hashCode()) * 31) + this.socketAddress.hashCode();
    }

    public final String toString() {
        // Only the socket address is printed; the request and proxy are left out.
        return "Route{" + this.socketAddress + "}";
    }
}
