/*
 * Copies a peer's settings into a connection's remoteSettings and acknowledges them. It then
 * shifts each open stream's write window by the change in window size and posts a
 * ConnectionPingTask. Locks are taken in the order frameWriter, then connection; settings change
 * while both are held, and the ack is written under the writer lock alone.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

public final class SettingsAckTask extends NamedRunnable {
    public final ConnectionHandle connection;
    public final boolean clearSettings;
    public final BasePool peerSettings;

    public SettingsAckTask(ConnectionHandle connection, Object[] args, BasePool peerSettings) {
        super("OkHttp %s ACK Settings", args);
        this.connection = connection;
        this.clearSettings = false;
        this.peerSettings = peerSettings;
    }

    @Override
    public final void execute() {
        ConnectionHandle connection = this.connection;
        boolean clearSettings = this.clearSettings;
        BasePool peerSettings = this.peerSettings;
        DataStream[] streams;
        long delta;
        synchronized (((StreamConnection) connection.httpConnection).frameWriter) {
            synchronized ((StreamConnection) connection.httpConnection) {
                int oldWindowSize = ((StreamConnection) connection.httpConnection).remoteSettings.windowSize();
                if (clearSettings) {
                    BasePool current = ((StreamConnection) connection.httpConnection).remoteSettings;
                    current.mask = 0;
                    Arrays.fill((int[]) current.values, 0);
                }
                BasePool settings = ((StreamConnection) connection.httpConnection).remoteSettings;
                // copy every entry flagged in the peer's bitmask
                for (int i = 0; i < 10; i++) {
                    // Bit i of mask marks values[i] as present: with mask 0b10000001, only entries
                    // 0 and 7 are copied.
                    if (((1 << i) & peerSettings.mask) != 0) {
                        settings.put(i, ((int[]) peerSettings.values)[i]);
                    }
                }
                int newWindowSize = ((StreamConnection) connection.httpConnection).remoteSettings.windowSize();
                streams = null;
                // A new size of -1 means no window size is set, and an unchanged size gives a
                // delta of 0 with no streams collected. Going from 65535 to 131070 gives a delta
                // of 65535.
                if (newWindowSize != -1 && newWindowSize != oldWindowSize) {
                    delta = newWindowSize - oldWindowSize;
                    if (!((StreamConnection) connection.httpConnection).streams.isEmpty()) {
                        // Streams are copied to an array under the lock, so their windows can be
                        // updated after it is released.
                        streams = (DataStream[]) ((StreamConnection) connection.httpConnection).streams.values().toArray(new DataStream[((StreamConnection) connection.httpConnection).streams.size()]);
                    }
                } else {
                    delta = 0L;
                }
            }
            try {
                StreamConnection owner = (StreamConnection) connection.httpConnection;
                // If writing the ack throws IOException, the connection is closed through
                // closeOnError.
                owner.frameWriter.ackSettings(owner.remoteSettings);
            } catch (IOException e) {
                ((StreamConnection) connection.httpConnection).closeOnError();
            }
        }
        if (streams != null) {
            for (DataStream stream : streams) {
                synchronized (stream) {
                    stream.writeWindow += delta;
                    // Only a growing window wakes threads waiting on the stream; a negative delta
                    // just lowers writeWindow.
                    if (delta > 0L) {
                        stream.notifyAll();
                    }
                }
            }
        }
        ThreadPoolExecutor executor = StreamConnection.listenerExecutor;
        // The ping task is posted on the shared listener executor with the connection id as its
        // argument.
        Object[] args = {((StreamConnection) connection.httpConnection).id};
        executor.execute(new ConnectionPingTask(connection, args));
    }
}
