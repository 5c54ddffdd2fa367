package com.gallavik.xdrop;

import java.io.Closeable;

/** A response body: read once from source(), then close. contentLength is -1 when unknown. */
public abstract class HttpBody implements Closeable {
    public abstract long contentLength();

    public abstract BufferSource source();

    @Override
    public void close() {
        MultiTypeHelper.closeQuietly(source());
    }
}
