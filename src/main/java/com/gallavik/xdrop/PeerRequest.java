package com.gallavik.xdrop;

/**
 * Where to reach a peer's channel: its id (or network name) plus host address and port. Equal
 * when id, address and port are equal, so it can key the reconnect tasks.
 */
public final class PeerRequest {
    public final String id;
    public final String address;
    public final int port;

    public PeerRequest(String id, String address) {
        this(id, address, parsePort(address));
    }

    /** A network name and the channel (port) to reach it on. */
    public PeerRequest(String id, int port) {
        this(id, null, port);
    }

    public PeerRequest(String id, String address, int port) {
        this.id = id;
        this.address = hostOf(address);
        this.port = port;
    }

    /** "host:port" gives port, a bare host gives -1. */
    private static int parsePort(String address) {
        if (address == null) return -1;
        int colon = address.lastIndexOf(':');
        if (colon < 0 || address.indexOf(':') != colon) return -1;
        try {
            return Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String hostOf(String address) {
        if (address == null) return null;
        int colon = address.lastIndexOf(':');
        if (colon < 0 || address.indexOf(':') != colon) return address;
        return address.substring(0, colon);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PeerRequest)) return false;
        PeerRequest other = (PeerRequest) o;
        return port == other.port && java.util.Objects.equals(id, other.id)
                && java.util.Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, address, port);
    }

    @Override
    public String toString() {
        return "PeerRequest[" + id + "@" + address + ":" + port + "]";
    }
}
