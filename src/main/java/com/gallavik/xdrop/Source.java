/*
 * Closeable read contract: read2 takes a Buffer2 and byte count and returns a long; timeout
 * supplies a Timeout.
 */
package com.gallavik.xdrop;

import java.io.Closeable;

public interface Source extends Closeable {
    long read2(Buffer2 sink, long byteCount) throws java.io.IOException;

    Timeout timeout();
}
