/*
 * Discards a pushed stream's data. execute skips pushStatus bytes from pushObserver and resets the
 * stream with code 6. It then removes the stream id from the connection's pushStreams while
 * holding the connection lock.
 */
package com.gallavik.xdrop;

import java.io.IOException;

public final class PushDataTask extends NamedRunnable {
    public final int streamId;
    public final Buffer2 pushObserver;
    public final int pushStatus;
    public final HttpConnection connection;

    public PushDataTask(HttpConnection connection, Object[] objArray,
                 int streamId, Buffer2 pushObserver, int pushStatus, boolean finished)
    {
        // The two %s placeholders in the name are filled from objArray.
        super("OkHttp %s Push Data[%s]", objArray);
        this.connection = connection;
        this.streamId = streamId;
        this.pushObserver = pushObserver;
        this.pushStatus = pushStatus;
    }

    @Override
    public final void execute() {
        // An IOException at any step ends the task quietly and skips the remaining steps.
        try {

            pushObserver.skip(pushStatus);

            connection.writer.rstStream(streamId, 6);
            synchronized (connection) {
                connection.pushStreams.remove(this.streamId);
            }
        } catch (IOException ignored) {
        }
    }
}
