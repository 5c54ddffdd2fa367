package com.gallavik.xdrop;

/**
 * Mutable fields of a Response. Kind 0 is an empty target that the caller fills completely (as
 * Response.newBuilder does); any other kind starts with code -1 and an empty header list.
 */
public final class ResponseBuilder {
    public BuiltRequest request;
    public HttpVersion protocol;
    public int code;
    public String message;
    public Handshake handshake;
    public HeaderChecksBuilder headers;
    public ResponseBody body;
    public Response networkResponse;
    public Response cacheResponse;
    public Response priorResponse;
    public long sentRequestAtMillis;
    public long receivedResponseAtMillis;

    public ResponseBuilder(int kind) {
        if (kind != 0) {
            this.code = -1;
            this.headers = new HeaderChecksBuilder();
        }
    }

    public Response build() {
        if (request == null) throw new IllegalStateException("request == null");
        if (protocol == null) throw new IllegalStateException("protocol == null");
        if (code < 0) throw new IllegalStateException("code < 0: " + code);
        if (message == null) throw new IllegalStateException("message == null");
        return new Response(this);
    }
}
