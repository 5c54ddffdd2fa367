package com.gallavik.xdrop;

/**
 * State shared by an HTTP/1 exchange and its body streams: the connection's buffered source and
 * sink, the allocator to report to, and the exchange state (0 idle, 1 open request body, 2
 * writing request body, 3 read response headers, 4 open response body, 5 reading response body,
 * 6 closed).
 */
public abstract class Http1Codec extends HttpStream {
    public final HttpClient client;
    public final ConnectionAllocator allocator;
    public final RealBufferSource source;
    public final RequestBodyWriter sink;
    public int state = 0;

    public Http1Codec(HttpClient client, ConnectionAllocator allocator, RealBufferSource source, RequestBodyWriter sink) {
        this.client = client;
        this.allocator = allocator;
        this.source = source;
        this.sink = sink;
    }
}
