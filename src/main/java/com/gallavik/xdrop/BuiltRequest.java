/*
 * Freezes a Builder into a request, building the header set from the builder's metadata at
 * construction. The Builder defaults to GET, rewrites WebSocket schemes in setUrl and checks in
 * method that a body is allowed for the chosen method.
 */
package com.gallavik.xdrop;

/** An HTTP request: URL, method, headers and an optional in-memory body. */
public final class BuiltRequest {
    public final ParsedUrl url;
    public final String method;
    public final HeaderChecks headers;
    public final ByteBufferCursor body;

    public BuiltRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.metadata.build();
        this.body = builder.body;
    }

    public String header(String name) {
        return headers.get(name);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }

    /** Collects a request; GET unless another method is set. */
    public static final class Builder {
        public ParsedUrl url;
        public String method = "GET";
        public FileMetadata metadata = new FileMetadata();
        public ByteBufferCursor body;

        /** Parses url, turning ws: and wss: into http: and https:. */
        public Builder setUrl(String url) {
            if (url == null) throw new NullPointerException("url == null");
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                url = "http:" + url.substring(3);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                url = "https:" + url.substring(4);
            }
            this.url = ParsedUrl.get(url);
            return this;
        }

        public Builder method(String method, ByteBufferCursor body) {
            if (method == null || method.isEmpty()) throw new IllegalArgumentException("method is empty");
            // A body is refused for any method that ApkUriProvider.permitsRequestBody rejects,
            // while a null body passes for any method.
            if (body != null && !ApkUriProvider.permitsRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        public BuiltRequest build() {
            // url has no default, so setUrl must run before build.
            if (url == null) throw new IllegalStateException("url == null");
            return new BuiltRequest(this);
        }
    }
}
