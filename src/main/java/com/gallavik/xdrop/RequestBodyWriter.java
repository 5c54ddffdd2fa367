/*
 * Buffers writes in memory and passes them to the wrapped sink. Each write method appends to
 * buffer, then forwards every buffered byte except an owned tail segment that is not yet full.
 * flush forwards everything and then flushes the sink, and close does the same before closing it.
 * After close, any write or flush throws IllegalStateException, and a second close does nothing.
 */
package com.gallavik.xdrop;

import java.nio.ByteBuffer;

/**
 * Buffered writer over a DataSink: writes collect in buffer and are passed on in whole segments,
 * with the rest sent on flush or close.
 */
public final class RequestBodyWriter implements BufferedSink {
    /**
     * Holds bytes not yet given to sink; between writes it keeps at most the partly filled tail
     * segment.
     */
    public final Buffer2 buffer = new Buffer2();
    public final DataSink sink;
    /**
     * Set at the end of close even when writing or closing the sink threw, so a failed close is
     * not repeated.
     */
    public boolean closed;

    public RequestBodyWriter(DataSink sink) {
        if (sink == null) throw new NullPointerException("sink == null");
        this.sink = sink;
    }

    @Override
    public void write(Buffer2 source, long byteCount) {
        checkOpen();
        buffer.write(source, byteCount);
        emitCompleteSegments();
    }

    public RequestBodyWriter write(byte[] source, int offset, int byteCount) {
        checkOpen();
        buffer.write(source, offset, byteCount);
        return emitCompleteSegments();
    }

    @Override
    public int write(ByteBuffer source) {
        checkOpen();
        int written = buffer.write(source);
        emitCompleteSegments();
        return written;
    }

    @Override
    public RequestBodyWriter writeBytes(byte[] source) {
        // A null source throws NullPointerException at source.length before anything is written.
        return write(source, 0, source.length);
    }

    @Override
    public RequestBodyWriter writeByte(int b) {
        checkOpen();
        buffer.writeByte(b);
        return emitCompleteSegments();
    }

    @Override
    public RequestBodyWriter writeShort(int s) {
        checkOpen();
        buffer.writeShort(s);
        return emitCompleteSegments();
    }

    @Override
    public RequestBodyWriter writeInt(int i) {
        checkOpen();
        buffer.writeInt(i);
        return emitCompleteSegments();
    }

    @Override
    public RequestBodyWriter writeDecimalLong(long v) {
        checkOpen();
        buffer.writeDecimalLong(v);
        return emitCompleteSegments();
    }

    /** Writes v in hexadecimal, as HTTP chunk sizes are written. */
    public RequestBodyWriter writeHexadecimalUnsignedLong(long v) {
        checkOpen();
        buffer.writeHexadecimalUnsignedLong(v);
        return emitCompleteSegments();
    }

    @Override
    public RequestBodyWriter writeUtf8(String s) {
        checkOpen();
        buffer.writeUtf8(s);
        return emitCompleteSegments();
    }

    // Passes on every full segment, keeping the partly filled tail for later writes.
    private RequestBodyWriter emitCompleteSegments() {
        // Example: 10000 bytes in a full 8192-byte head and an owned tail with limit 1808 and pos
        // 0; 8192 bytes go to the sink and 1808 stay buffered.
        long byteCount = buffer.size;
        if (byteCount == 0) return this;
        Segment tail = buffer.head.prev;
        // A tail that is full or not owned is forwarded along with the rest.
        if (tail.limit < 8192 && tail.owner) byteCount -= tail.limit - tail.pos;
        if (byteCount > 0) sink.write(buffer, byteCount);
        return this;
    }

    @Override
    public void flush() {
        checkOpen();
        if (buffer.size > 0) sink.write(buffer, buffer.size);
        sink.flush();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() {
        if (closed) return;
        // The sink is closed even if the final write failed. Only the first failure is kept, and
        // it is rethrown unchecked after closed is set.
        Throwable thrown = null;
        try {
            if (buffer.size > 0) sink.write(buffer, buffer.size);
        } catch (Throwable e) {
            thrown = e;
        }
        try {
            sink.close();
        } catch (Throwable e) {
            if (thrown == null) thrown = e;
        }
        closed = true;
        if (thrown != null) throw Utils.<RuntimeException>sneakyThrow(thrown);
    }

    @Override
    public Timeout timeout() {
        return sink.timeout();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("closed");
    }

    @Override
    public String toString() {
        return "buffer(" + sink + ")";
    }
}
