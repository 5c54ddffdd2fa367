/*
 * An HTTP response whose fields are all final and set once from a ResponseBuilder. newBuilder
 * copies those fields back so an altered copy can be built without changing this one. Alongside
 * status, headers and body, it carries networkResponse, cacheResponse and priorResponse
 * references. It also records when the request was sent and the response received, in
 * milliseconds.
 */
package com.gallavik.xdrop;

import java.io.Closeable;
import java.util.Objects;

public final class Response implements Closeable {

    public final BuiltRequest request;
    public final HttpVersion protocol;
    public final int code;
    public final String message;
    public final Handshake handshake;
    public final HeaderChecks headers;
    public final ResponseBody body;
    public final Response networkResponse;
    public final Response cacheResponse;
    public final Response priorResponse;
    public final long sentRequestAtMillis;
    public final long receivedResponseAtMillis;

    /**
     * Returns what HeaderChecks holds for name, or null when there is none.
     */
    public final String header(String name) {
        String value = headers.get(name);
        return value == null ? null : value;
    }

    @Override
    public final void close() {
        // Closing is delegated to the body; a response built without one throws
        // IllegalStateException.
        ResponseBody body2 = this.body;
        if (body2 == null) {
            throw new IllegalStateException("response is not eligible for a body and must not be closed");
        }
        body2.close();
    }

    public Response(ResponseBuilder responseBuilder) {
        this.request = responseBuilder.request;
        this.protocol = responseBuilder.protocol;
        this.code = responseBuilder.code;
        this.message = responseBuilder.message;
        this.handshake = responseBuilder.handshake;
        HeaderChecksBuilder builder = responseBuilder.headers;
        // A builder without headers fails here with NullPointerException, so every Response has a
        // non-null headers object.
        Objects.requireNonNull(builder);
        this.headers = new HeaderChecks(builder);
        this.body = responseBuilder.body;
        this.networkResponse = responseBuilder.networkResponse;
        this.cacheResponse = responseBuilder.cacheResponse;
        this.priorResponse = responseBuilder.priorResponse;
        this.sentRequestAtMillis = responseBuilder.sentRequestAtMillis;
        this.receivedResponseAtMillis = responseBuilder.receivedResponseAtMillis;
    }

    public final ResponseBuilder newBuilder() {
        ResponseBuilder responseBuilder = new ResponseBuilder(0);
        responseBuilder.request = request;
        responseBuilder.protocol = protocol;
        responseBuilder.code = code;
        responseBuilder.message = message;
        responseBuilder.handshake = handshake;
        // Headers become a new HeaderChecksBuilder, while the body and the linked responses are
        // passed on as the same references.
        responseBuilder.headers = headers.newBuilder();
        responseBuilder.body = body;
        responseBuilder.networkResponse = networkResponse;
        responseBuilder.cacheResponse = cacheResponse;
        responseBuilder.priorResponse = priorResponse;
        responseBuilder.sentRequestAtMillis = sentRequestAtMillis;
        responseBuilder.receivedResponseAtMillis = receivedResponseAtMillis;
        return responseBuilder;
    }

    @Override
    public final String toString() {
        // Requires a non-null request, because the URL is read from it.
        return "Response{protocol=" + this.protocol + ", code=" + this.code + ", message=" + this.message + ", url=" + this.request.url + '}';
    }
}
