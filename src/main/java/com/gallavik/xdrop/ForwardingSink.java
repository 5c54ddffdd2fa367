/*
 * Wraps another DataSink and passes close, flush, timeout and write straight to it without change.
 * toString shows both the wrapper and the delegate.
 */
package com.gallavik.xdrop;

public final class ForwardingSink implements DataSink {
    public final DataSink delegate;

    public ForwardingSink(DataSink delegate) {
        // Null is refused at construction, so later calls can use the delegate without checking
        // it.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final void flush() {
        this.delegate.flush();
    }

    @Override
    public final void write(Buffer2 buffer2, long byteCount) {
        this.delegate.write(buffer2, byteCount);
    }

    @Override
    public final String toString() {
        return ForwardingSink.class.getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}
