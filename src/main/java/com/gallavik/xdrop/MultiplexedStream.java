package com.gallavik.xdrop;

/**
 * One stream of a multiplexed connection. errorCode is 0 while open; closeInternal records why the
 * stream ended and detaches it from its connection.
 */
public class MultiplexedStream {
    public final int streamId;
    public final MultiplexedConnection connection;
    public int errorCode;

    public MultiplexedStream(int streamId, MultiplexedConnection connection) {
        this.streamId = streamId;
        this.connection = connection;
    }

    /** Returns false if the stream had already ended. */
    public final boolean closeInternal(int errorCode) {
        synchronized (this) {
            if (this.errorCode != 0) return false;
            this.errorCode = errorCode;
            notifyAll();
        }
        connection.removeStream(streamId);
        return true;
    }
}
