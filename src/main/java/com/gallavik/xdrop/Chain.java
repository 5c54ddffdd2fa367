/*
 * Runs a request through an ordered list of interceptors, with one chain object for each position
 * in the list. Each proceed call builds the chain for the next position and hands it to the
 * interceptor at the current one. That interceptor is expected to call proceed on the chain it
 * got, so control walks down the list and responses come back up. The list, allocator, call and
 * timeouts are shared by every chain, while the stream and connection are carried forward once
 * opened.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.util.List;

/**
 * Position in a call's interceptor list. The last interceptor talks to the server, so the chain
 * opens the connection and its exchange (stream) just before handing over to it.
 */
public final class Chain {
    public final List<Interceptor> interceptors;
    public final int index;
    public final BuiltRequest request;
    public final CallState call;
    public final ConnectionAllocator allocator;
    public HttpStream stream;
    public Connection realConnection;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;
    private int calls;

    public Chain(List<Interceptor> interceptors, ConnectionAllocator allocator, HttpStream stream,
                 Connection realConnection, int index, BuiltRequest request, CallState call,
                 int connectTimeout, int readTimeout, int writeTimeout) {
        this.interceptors = interceptors;
        this.allocator = allocator;
        this.stream = stream;
        this.realConnection = realConnection;
        this.index = index;
        this.request = request;
        this.call = call;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    public Response proceed(BuiltRequest request) throws IOException {
        // Reaching the end of the list means the last interceptor called proceed, which it must
        // not do.
        if (index >= interceptors.size()) throw new AssertionError();
        calls++;
        // Once a stream exists, a second proceed on the same chain is refused; the message names
        // index - 1, the interceptor that was given this chain.
        if (stream != null && calls > 1) {
            throw new IllegalStateException("network interceptor " + interceptors.get(index - 1) + " must call proceed() exactly once");
        }
        HttpStream nextStream = stream;
        Connection nextConnection = realConnection;
        // With four interceptors, the chain at index 3 opens the stream, so interceptor 3 gets a
        // next chain that carries the stream and its connection.
        if (nextStream == null && index == interceptors.size() - 1) {
            nextStream = allocator.newStream(this);
            nextConnection = allocator.getConnection();
        }
        // The request parameter, not the field, is passed on, so an interceptor can replace the
        // request for those after it.
        Chain next = new Chain(interceptors, allocator, nextStream, nextConnection, index + 1, request, call,
                connectTimeout, readTimeout, writeTimeout);
        Interceptor interceptor = interceptors.get(index);
        Response response = interceptor.intercept(next);
        // Each response must be non-null and carry a body; anything else fails here, naming the
        // interceptor.
        if (response == null) throw new NullPointerException("interceptor " + interceptor + " returned null");
        if (response.body == null) throw new IllegalStateException("interceptor " + interceptor + " returned a response with no body");
        return response;
    }
}
