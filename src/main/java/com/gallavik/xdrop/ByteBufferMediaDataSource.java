package com.gallavik.xdrop;

import android.media.MediaDataSource;

import java.nio.ByteBuffer;

/**
 * Serves a media retriever from a ByteBuffer held in memory; reads past the end return -1.
 */
public final class ByteBufferMediaDataSource extends MediaDataSource {
    public final ByteBuffer buffer;

    public ByteBufferMediaDataSource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int readAt(long position, byte[] dest, int offset, int size) {
        if (position >= buffer.limit()) {
            return -1;
        }
        // A duplicate keeps the shared buffer's position untouched by concurrent reads.
        ByteBuffer view = buffer.duplicate();
        view.position((int) position);
        int count = Math.min(size, view.remaining());
        view.get(dest, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return buffer.limit();
    }

    @Override
    public void close() {
    }
}
