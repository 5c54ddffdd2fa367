package com.gallavik.xdrop;

/** A body over a buffered source with the type and length from the response headers. */
public final class ResponseBody extends HttpBody {
    public final String contentType;
    public final long contentLength;
    public final BufferSource source;

    public ResponseBody(String contentType, long contentLength, BufferSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferSource source() {
        return source;
    }
}
