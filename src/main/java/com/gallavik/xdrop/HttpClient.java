/*
 * Builds an immutable client from HttpClientBuilder's fields. The interceptor list is copied and
 * wrapped as unmodifiable, so later builder edits do not reach the client. The dispatcher, socket
 * factory and connection pool are shared by reference. newBuilder() seeds a builder from this
 * client so a variant can be made that still shares the dispatcher and pool.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

/**
 * An HTTP client: shares its dispatcher and connection pool among all its calls. factory keeps the
 * settings it was built from.
 */
public final class HttpClient {
    public final UpdateManager dispatcher;
    public final HttpClientBuilder factory;
    public final List<Interceptor> interceptors;
    public final SocketFactory socketFactory;
    public final ConnectionPool connectionPool;
    public final boolean retryOnFailure;
    public final int callTimeout;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;

    public HttpClient(HttpClientBuilder builder) {
        this.dispatcher = builder.dispatcher;
        // The builder itself is kept, not copied; newBuilder() reads listenerFactory through it,
        // so later changes to that builder's listenerFactory still show.
        this.factory = builder;
        // Copied before wrapping, so adding to builder.interceptors later does not change this
        // list.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.socketFactory = builder.socketFactory;
        this.connectionPool = builder.connectionPool;
        this.retryOnFailure = builder.retryOnFailure;
        this.callTimeout = builder.callTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder(this);
    }
}
