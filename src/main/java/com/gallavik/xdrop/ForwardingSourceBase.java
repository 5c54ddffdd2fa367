package com.gallavik.xdrop;

import java.io.IOException;

/**
 * Base of the response body sources of an HTTP/1 exchange. finish() reports the end of the body
 * once, releasing the connection for reuse when the body was read to its end.
 */
public abstract class ForwardingSourceBase implements Source {
    public final Http1Codec codec;
    public final ForwardingTimeout timeout;
    public boolean closed;
    public long bytesRead = 0;

    public ForwardingSourceBase(Http1Codec codec) {
        this.codec = codec;
        this.timeout = new ForwardingTimeout(codec.source.timeout());
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public final long read2(Buffer2 sink, long byteCount) {
        return read(sink, byteCount);
    }

    public long read(Buffer2 sink, long byteCount) {
        try {
            long read = codec.source.read2(sink, byteCount);
            if (read > 0) bytesRead += read;
            return read;
        } catch (IOException e) {
            finish(false, e);
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Ends the exchange once; reuseConnection is true only after a complete body. */
    public final void finish(boolean reuseConnection, IOException e) {
        if (codec.state == 6) return;
        if (codec.state != 5) throw new IllegalStateException("state: " + codec.state);
        Timeout previous = timeout.delegate;
        timeout.delegate = Timeout.NONE;
        previous.clearDeadline();
        previous.clearTimeout();
        codec.state = 6;
        if (codec.allocator != null) {
            codec.allocator.streamFinished(!reuseConnection, codec, bytesRead, e);
        }
    }
}
