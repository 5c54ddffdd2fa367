/*
 * Writes a body to an HTTP connection's sink in chunked transfer encoding. Each non-empty write
 * becomes a hexadecimal length line, the bytes and a CRLF. close writes the zero-length
 * terminating chunk once and detaches this sink's timeout from the connection's. The timeout
 * object handed out stays the same across that detach, because it forwards to a delegate that can
 * be replaced.
 */
package com.gallavik.xdrop;

public final class ChunkedSink implements DataSink {
    public final HttpConnection connection;
    public final ForwardingTimeout timeout;
    public boolean closed;

    public ChunkedSink(HttpConnection connection) {
        this.connection = connection;
        // Wrapping the sink's timeout means close can swap the delegate without changing the
        // connection's sink.
        this.timeout = new ForwardingTimeout(connection.sink.timeout());
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public final synchronized void flush() {
        // Flushing after close does nothing and does not throw.
        if(this.closed) {
        } else {
            this.connection.sink.flush();
        }
    }

    @Override
    public final void write(Buffer2 source, long byteCount) {
        if(this.closed) {
            throw new IllegalStateException("closed");
        } else if(byteCount == 0L) {
        } else {
            // Example: a 26-byte write produces "1a", CRLF, the 26 bytes, then CRLF.
            connection.sink.writeHexadecimalUnsignedLong(byteCount);
            BufferedSink sink = this.connection.sink;
            sink.writeUtf8("\r\n");
            sink.write(source, byteCount);
            sink.writeUtf8("\r\n");
        }
    }

    @Override
    public final synchronized void close() {
        // Repeated closes do nothing, so the terminator is written only once.
        if(this.closed) {
        } else {
            this.closed = true;
            this.connection.sink.writeUtf8("0\r\n\r\n");
            // Detach the forwarding timeout from the underlying sink's timeout.
            ForwardingTimeout forwardingTimeout = this.timeout;
            Timeout oldDelegate = forwardingTimeout.delegate;
            // After NONE is in place, later calls on this sink's timeout no longer reach the
            // connection's timeout. The old timeout's deadline and timeout are then cleared.
            forwardingTimeout.delegate = Timeout.NONE;
            oldDelegate.clearDeadline();
            oldDelegate.clearTimeout();
            this.connection.state = 3;
        }
    }
}
