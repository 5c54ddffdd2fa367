/*
 * Implements Source in two modes fixed by the constructor used. In mode 0 another Source is
 * wrapped, and read2 and close run between an AsyncTimeout's schedule and exit; an IOException
 * becomes a timeout exception if the timeout fired. In mode 1 read2 copies from an InputStream
 * into the tail segment of a Buffer2, checking a Timeout first. The fields target and delegate
 * hold different types in each mode, and every method casts them according to mode.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;

public final class TimeoutSource implements Source {
    /**
     * 0 from the Sink constructor, 1 from the Timeout/InputStream constructor.
     */
    public final int mode;
    public final Object target;
    public final Object delegate;

    /**
     * In mode 0, timeout() and read2 cast target to AsyncTimeout, so the sink passed here must be
     * one. delegate is read through as a Source.
     */
    public TimeoutSource(Sink sink, TimeoutSource source) {
        mode = 0;
        this.target = sink;
        this.delegate = source;
    }

    /**
     * In mode 1, delegate is the Timeout checked before each read, and target is the stream read
     * from and closed.
     */
    public TimeoutSource(Timeout wrappedSource, InputStream delegateBuffer) {
        mode = 1;
        this.delegate = wrappedSource;
        this.target = delegateBuffer;
    }

    @Override
    public Timeout timeout() {
        switch (mode) {
            case 0:
                return ((AsyncTimeout) target);
            default:
                return (Timeout) delegate;
        }
    }

    @Override
    public long read2(Buffer2 sink, long byteCount) throws IOException {
        switch (mode) {
            case 0:
                AsyncTimeout timeout = (AsyncTimeout) target;
                // The delegate read is bracketed by schedule and exit. throwOnTimeout becomes true
                // only after a successful read, and exit receives it in finally on every path.
                timeout.schedule();
                boolean throwOnTimeout = false;
                try {
                    long result = ((Source) delegate).read2(sink, byteCount);
                    throwOnTimeout = true;
                    return result;
                } catch (IOException e) {
                    // An IOException is replaced by a timeout exception only if the timeout has
                    // already fired; otherwise it is rethrown unchanged.
                    throw timeout.hasTimedOut() ? timeout.newTimeoutException(e) : e;
                } finally {
                    timeout.exit(throwOnTimeout);
                }
            default:
                // A negative count is rejected. A zero count returns 0 without checking the
                // timeout or touching the stream.
                if (byteCount < 0L) {
                    throw new IllegalArgumentException("byteCount < 0: " + byteCount);
                }
                if (byteCount == 0) return 0L;

                try {
                    ((Timeout) delegate).throwIfReached();
                    Segment tail = sink.writableSegment(1);
                    // A read never crosses the 8192-byte segment. For example, with tail.limit
                    // 8000 and byteCount 1000, min(1000, 192) copies at most 192 bytes, so fewer
                    // bytes than requested can be returned.
                    int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit);
                    int bytesRead = ((InputStream) target).read(tail.data, tail.limit, maxToCopy);
                    // End of stream returns -1 and leaves the segment and sink size unchanged.
                    if (bytesRead == -1) {
                        return -1;
                    }
                    // Both the segment limit and the buffer size must grow by the bytes read to
                    // stay in step.
                    tail.limit += bytesRead;
                    sink.size += bytesRead;
                    return bytesRead;
                } catch (AssertionError e) {
                    // a failed getsockname call is reported as an I/O failure
                    if (e.getCause() != null && e.getMessage() != null
                            && e.getMessage().contains("getsockname failed")) {
                        throw new IOException(e);
                    }
                    throw e;
                }
        }
    }

    @Override
    public void close() throws IOException {
        switch (mode) {
            case 0:
                AsyncTimeout timeout = (AsyncTimeout) target;
                timeout.schedule();
                boolean throwOnTimeout = false;
                try {
                    ((Source) delegate).close();
                    throwOnTimeout = true;
                } catch (IOException e) {
                    throw timeout.hasTimedOut() ? timeout.newTimeoutException(e) : e;
                } finally {
                    timeout.exit(throwOnTimeout);
                }
                break;
            // Mode 1 closes the stream directly, with no timeout around it.
            default:
                ((InputStream) target).close();
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 0:
                // Mode 0 names the wrapped source; mode 1 names the stream.
                return "AsyncTimeout.source(" + delegate + ")";
            default:
                return "source(" + target + ")";
        }
    }
}
