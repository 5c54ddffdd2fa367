package com.gallavik.xdrop;

/** Where a peer's transfer server answers: the peer's id, host and port. */
public final class RemoteInfo {
    public final String id;
    public final String host;
    public final String port;

    public RemoteInfo(String id, String host, String port) {
        this.id = id;
        this.host = host;
        this.port = port;
    }

    /** "http://host:port". */
    public String baseUrl() {
        return "http://" + host + ":" + port;
    }
}
