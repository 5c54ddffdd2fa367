package com.gallavik.xdrop;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that can be rewound to its mark, so an image's header can be read and the
 * stream handed on from the start. Its buffer comes from a BytePool and goes back on close.
 */
public final class RewindableInputStream extends BufferedInputStream {
    private final BytePool pool;

    public RewindableInputStream(InputStream in, BytePool pool) {
        super(in, 1);
        this.pool = pool;
        this.buf = pool.get(65536, byte[].class);
    }

    /** Caps the mark at the current buffer, so reading on does not grow the buffer further. */
    public synchronized void fixMarkLimit() {
        byte[] buffer = this.buf;
        if (buffer != null) {
            this.marklimit = buffer.length;
        }
    }

    @Override
    public void close() throws IOException {
        byte[] buffer = this.buf;
        super.close();
        if (buffer != null) {
            pool.put(buffer);
        }
    }
}
