package com.gallavik.xdrop;

import java.io.IOException;

/**
 * Encodes one request and decodes its response on a connection: headers, then an optional request
 * body, then the response headers and body.
 */
public abstract class HttpStream {
    public abstract void writeRequestHeaders(BuiltRequest request) throws IOException;

    public abstract DataSink createRequestBody(BuiltRequest request, long contentLength);

    public abstract void flushRequest() throws IOException;

    public abstract void finishRequest() throws IOException;

    /** Reads a status line and headers; with expectContinue, null means "100 Continue" was sent. */
    public abstract ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

    public abstract ResponseBody openResponseBody(Response response) throws IOException;

    public abstract void cancel();
}
