/*
 * Adapts a ByteBuffer to InputStream by reading from the buffer's own position, so every read,
 * skip and reset moves that shared position. mark saves the position into markPosition, and reset
 * moves the buffer back to it.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An {@link java.io.InputStream} that reads from a {@link java.nio.ByteBuffer}.
 */
public final class ByteBufferInputStream extends InputStream {

    public final ByteBuffer byteBuffer;

    /**
     * -1 means no mark has been set; reset throws until mark has been called.
     */
    public int markPosition = -1;

    public ByteBufferInputStream(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    @Override
    public int available() {
        return byteBuffer.remaining();
    }

    @Override
    public synchronized void mark(int readLimit) {
        // readLimit is ignored: the mark stays valid however far the stream reads.
        markPosition = byteBuffer.position();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() {
        if (!byteBuffer.hasRemaining()) {
            return -1;
        }
        // Masks to 0..255, so a byte 0xFF returns 255 rather than -1, which means end of stream.
        return byteBuffer.get() & 0xFF;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (markPosition == -1) {
            throw new IOException("Cannot reset to unset mark position");
        }
        byteBuffer.position(markPosition);
    }

    @Override
    public long skip(long byteCount) {
        if (!byteBuffer.hasRemaining()) {
            return -1;
        }
        long toSkip = Math.min(byteCount, byteBuffer.remaining());
        byteBuffer.position((int) (byteBuffer.position() + toSkip));
        return toSkip;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        if (!byteBuffer.hasRemaining()) {
            return -1;
        }
        int toRead = Math.min(byteCount, byteBuffer.remaining());
        byteBuffer.get(buffer, byteOffset, toRead);
        return toRead;
    }
}
