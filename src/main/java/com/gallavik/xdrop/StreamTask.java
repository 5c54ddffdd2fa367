/*
 * Runnable that sends a stream reset for one stream id, with the given status code, through the
 * connection's writer. If that write throws IOException, the whole connection is aborted instead
 * of the error being rethrown.
 */
package com.gallavik.xdrop;

import java.io.IOException;

public final class StreamTask extends NamedRunnable {
    public StreamTask(HttpConnection connection, Object[] args, int streamId, int statusCode) {
        super("OkHttp %s stream %d", args);
        this.connection = connection;
        this.streamId = streamId;
        this.statusCode = statusCode;
    }

    @Override
    public final void execute() {
        HttpConnection connection = this.connection;
        try {
            connection.writer.rstStream(this.streamId, this.statusCode);
        } catch (IOException e) {
            connection.abort();
        }
    }
    public final int streamId;
    public final int statusCode;
    public final HttpConnection connection;
}
