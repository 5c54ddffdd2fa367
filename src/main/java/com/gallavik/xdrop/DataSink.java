/*
 * Declares a Closeable, Flushable sink that redeclares close and flush without IOException, and
 * adds timeout and write(Buffer2, byteCount).
 */
package com.gallavik.xdrop;

import java.io.Closeable;
import java.io.Flushable;

public interface DataSink extends Closeable, Flushable {

    @Override
    void close();

    Timeout timeout();

    @Override
    void flush();

    void write(final Buffer2 source, final long byteCount);
}
