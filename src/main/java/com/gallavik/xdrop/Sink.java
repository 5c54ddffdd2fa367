package com.gallavik.xdrop;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Watchdog timeout that can guard a sink or a source: every write, flush, close or read runs
 * between schedule and exit, so an operation that outlasts the timeout fires timedOut().
 */
public abstract class Sink extends WatchdogTimeout {

    /** Returns a sink that writes to sink under this timeout. */
    public final DataSink sink(final DataSink sink) {
        final Sink timeout = this;
        return new DataSink() {
            @Override
            public void write(Buffer2 source, long byteCount) {
                Utils.checkOffsetAndCount(source.size, 0, byteCount);
                while (byteCount > 0L) {
                    // Writes at most 64 KiB per scheduled slice, ending on a segment boundary.
                    long toWrite = 0L;
                    for (Segment s = source.head; toWrite < 65536L; s = s.next) {
                        toWrite += s.limit - s.pos;
                        if (toWrite >= byteCount) {
                            toWrite = byteCount;
                            break;
                        }
                    }
                    boolean completed = false;
                    timeout.schedule();
                    try {
                        sink.write(source, toWrite);
                        byteCount -= toWrite;
                        completed = true;
                    } finally {
                        exitQuietly(completed);
                    }
                }
            }

            @Override
            public void flush() {
                boolean completed = false;
                timeout.schedule();
                try {
                    sink.flush();
                    completed = true;
                } finally {
                    exitQuietly(completed);
                }
            }

            @Override
            public void close() {
                boolean completed = false;
                timeout.schedule();
                try {
                    sink.close();
                    completed = true;
                } finally {
                    exitQuietly(completed);
                }
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public String toString() {
                return "AsyncTimeout.sink(" + sink + ")";
            }
        };
    }

    /** Returns a source that reads from source under this timeout. */
    public final TimeoutSource source(TimeoutSource source) {
        return new TimeoutSource(this, source);
    }

    /** A sink writing to out that checks timeout before each write. */
    public static DataSink sink(final OutputStream out, final Timeout timeout) {
        return new DataSink() {
            @Override
            public void write(Buffer2 source, long byteCount) {
                Utils.checkOffsetAndCount(source.size, 0, byteCount);
                try {
                    while (byteCount > 0) {
                        timeout.throwIfReached();
                        Segment head = source.head;
                        int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
                        out.write(head.data, head.pos, toCopy);
                        head.pos += toCopy;
                        byteCount -= toCopy;
                        source.size -= toCopy;
                        if (head.pos == head.limit) {
                            source.head = head.pop();
                        }
                    }
                } catch (IOException e) {
                    throw Utils.<RuntimeException>sneakyThrow(e);
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    throw Utils.<RuntimeException>sneakyThrow(e);
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    throw Utils.<RuntimeException>sneakyThrow(e);
                }
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public String toString() {
                return "sink(" + out + ")";
            }
        };
    }

    // Ends the scheduled slice; a fired timeout becomes the thrown exception when the call had
    // otherwise completed.
    final void exitQuietly(boolean completed) {
        try {
            exit(completed);
        } catch (IOException e) {
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }
}
