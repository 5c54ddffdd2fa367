package com.gallavik.xdrop;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Buffered reader over a Source: typed reads refill buffer from source 8192 bytes at a time.
 */
public final class RealBufferSource implements BufferSource {
    public final Buffer2 buffer = new Buffer2();
    public final Source source;
    public boolean closed;

    public RealBufferSource(Source source) {
        if (source == null) throw new NullPointerException("source == null");
        this.source = source;
    }

    @Override
    public Buffer2 buffer() {
        return buffer;
    }

    @Override
    public long read2(Buffer2 sink, long byteCount) throws IOException {
        if (sink == null) throw new IllegalArgumentException("sink == null");
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        if (closed) throw new IllegalStateException("closed");
        if (buffer.size == 0) {
            long read = source.read2(buffer, 8192);
            if (read == -1) return -1;
        }
        return buffer.read2(sink, Math.min(byteCount, buffer.size));
    }

    @Override
    public int read(ByteBuffer sink) throws IOException {
        if (buffer.size == 0 && source.read2(buffer, 8192) == -1) return -1;
        return buffer.read(sink);
    }

    // Fills the buffer to byteCount bytes; false when the source ends first.
    private boolean request(long byteCount) {
        if (closed) throw new IllegalStateException("closed");
        try {
            while (buffer.size < byteCount) {
                if (source.read2(buffer, 8192) == -1) return false;
            }
            return true;
        } catch (IOException e) {
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public boolean exhausted() {
        return !request(1);
    }

    @Override
    public void require(long byteCount) {
        if (!request(byteCount)) throw Utils.<RuntimeException>sneakyThrow(new EOFException());
    }

    @Override
    public byte readByte() {
        require(1);
        return buffer.readByte();
    }

    @Override
    public short readShort() {
        require(2);
        return buffer.readShort();
    }

    @Override
    public int readInt() {
        require(4);
        return buffer.readInt();
    }

    @Override
    public ByteString readByteString(long byteCount) {
        require(byteCount);
        return buffer.readByteString(byteCount);
    }

    @Override
    public String readUtf8(long byteCount) {
        require(byteCount);
        return buffer.readUtf8(byteCount);
    }

    @Override
    public String readUtf8Line() {
        long newline = indexOf((byte) '\n', Long.MAX_VALUE);
        if (newline == -1) {
            return buffer.size != 0 ? buffer.readUtf8(buffer.size) : null;
        }
        return buffer.readLine(newline);
    }

    /** Reads a line that must end in "\n" within limit bytes, else throws EOFException. */
    public String readUtf8LineStrict(long limit) {
        long newline = indexOf((byte) '\n', limit);
        if (newline == -1) {
            throw Utils.<RuntimeException>sneakyThrow(new EOFException(
                    "\\n not found: limit=" + Math.min(buffer.size, limit)));
        }
        return buffer.readLine(newline);
    }

    // Searches loaded and newly read bytes for b among the first limit bytes.
    private long indexOf(byte b, long limit) {
        while (true) {
            long index = buffer.indexOf(b);
            if (index != -1) return index < limit ? index : -1;
            if (buffer.size >= limit || !request(buffer.size + 1)) return -1;
        }
    }

    @Override
    public long bufferedBytes() {
        return buffer.size;
    }

    @Override
    public InputStream inputStream() {
        return new BufferInputStream(this, 1);
    }

    @Override
    public void skip(long byteCount) {
        while (byteCount > 0) {
            if (buffer.size == 0 && !request(1)) throw Utils.<RuntimeException>sneakyThrow(new EOFException());
            long toSkip = Math.min(byteCount, buffer.size);
            buffer.skip(toSkip);
            byteCount -= toSkip;
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        closed = true;
        source.close();
        buffer.clear();
    }

    @Override
    public String toString() {
        return "buffer(" + source + ")";
    }
}
