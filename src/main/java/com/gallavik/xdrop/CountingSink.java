/*
 * Forwards every call to the wrapped DataSink and keeps a running total of the bytes whose write
 * returned without throwing.
 */
package com.gallavik.xdrop;

/** Passes writes to delegate and counts the bytes written successfully. */
public final class CountingSink implements DataSink {
    public final DataSink delegate;
    public long successfulCount;

    public CountingSink(DataSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void write(Buffer2 source, long byteCount) {
        delegate.write(source, byteCount);
        // Added only after the delegate's write returns, so a write that throws leaves the total
        // unchanged.
        successfulCount += byteCount;
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }
}
