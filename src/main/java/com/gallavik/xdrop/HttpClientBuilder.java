/*
 * Mutable settings for HttpClient, changed by assigning fields and turned into a client by
 * build(). The no-argument constructor gives the defaults below. The copying constructor starts
 * from an existing client's values.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

/**
 * Settings for an HttpClient, set as fields. Timeouts are in milliseconds, 0 meaning none.
 */
public final class HttpClientBuilder {
    public UpdateManager dispatcher = new UpdateManager(4);
    /** The event listener given to each call; this one reacts to nothing. */
    public Object listenerFactory = new MultiTypeHelper(-1);
    /**
     * Final list filled by adding to it; build() copies it, so one builder can make clients with
     * different interceptors.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();
    public SocketFactory socketFactory = SocketFactory.getDefault();
    public ConnectionPool connectionPool = new ConnectionPool(5, 5L, TimeUnit.MINUTES);
    public boolean retryOnFailure = true;
    public int callTimeout = 0;
    /**
     * Connect, read and write timeouts default to 10000 ms each; callTimeout 0 sets no overall
     * limit.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    public int writeTimeout = 10000;

    public HttpClientBuilder() {
    }

    public HttpClientBuilder(HttpClient client) {
        this.dispatcher = client.dispatcher;
        // Taken from the builder the client was made from, since HttpClient keeps no field of its
        // own for it.
        this.listenerFactory = client.factory.listenerFactory;
        // Copied into this builder's own list, so adding interceptors here leaves the source
        // client untouched.
        this.interceptors.addAll(client.interceptors);
        this.socketFactory = client.socketFactory;
        this.connectionPool = client.connectionPool;
        this.retryOnFailure = client.retryOnFailure;
        this.callTimeout = client.callTimeout;
        this.connectTimeout = client.connectTimeout;
        this.readTimeout = client.readTimeout;
        this.writeTimeout = client.writeTimeout;
    }

    /**
     * Each call gives a new client that shares this builder's dispatcher, socket factory and pool
     * objects.
     */
    public HttpClient build() {
        return new HttpClient(this);
    }
}
