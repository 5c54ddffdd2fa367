/*
 * Runs one of three jobs on a connection, chosen by which constructor built the task. That
 * constructor fixes both type and the kind of target. A write that fails with IOException ends in
 * failConnection on the same connection. Type 1 reads and updates the ping counters while holding
 * the connection's lock. It then writes or fails only after releasing the lock.
 */
package com.gallavik.xdrop;

import java.io.IOException;

public final class ConnectionPingTask extends NamedTask {
    // 0 and 1 send a ping on the connection, 2 reports the settings of a handle's connection
    public final int type;
    public final Object target;

    public ConnectionPingTask(HttpConnection httpConnection) {
        super("OkHttp %s ping", httpConnection.connectionName);
        this.type = 1;
        this.target = httpConnection;
    }

    @Override
    public final void execute() {
        switch (this.type) {
            case 0:
                HttpConnection httpConnection = (HttpConnection) this.target;
                // Throws NullPointerException at once if the target is null.
                httpConnection.getClass();
                try {
                    httpConnection.writer.writePing(2, 0, false);
                    return;
                } catch (IOException unused) {
                    httpConnection.failConnection();
                    return;
                }
            case 1:
                boolean z = false;
                HttpConnection httpConnection2 = (HttpConnection) this.target;
                synchronized (httpConnection2) {
                    HttpConnection httpConnection3 = (HttpConnection) this.target;
                    long j = httpConnection3.pongsReceived;
                    long j2 = httpConnection3.pingsSent;
                    // Fewer pongs than pings means an earlier ping is still unanswered. For
                    // example, 3 pongs for 4 pings fails the connection instead of sending
                    // another.
                    if (j < j2) {
                        z = true;
                    } else {
                        // The count is raised under the lock, before the ping is written outside
                        // it.
                        httpConnection3.pingsSent = j2 + 1;
                    }
                }
                if (z) {
                    httpConnection2.failConnection();
                    return;
                }
                try {
                    httpConnection2.writer.writePing(1, 0, false);
                    return;
                } catch (IOException unused2) {
                    httpConnection2.failConnection();
                    return;
                }
            default:
                // For type 2 the target is a handle. Its connection is cast to HttpConnection and
                // passed to that connection's own listener.
                ConnectionHandle connectionHandle = (ConnectionHandle) this.target;
                HttpConnection httpConnection4 = (HttpConnection) connectionHandle.connection;
                httpConnection4.listener.onSettings(httpConnection4);
                return;
        }
    }

    public ConnectionPingTask(HttpConnection httpConnection, Object[] objArr) {
        super("OkHttp %s ping", objArr);
        this.type = 0;
        this.target = httpConnection;
    }

    public ConnectionPingTask(ConnectionHandle connectionHandle, Object[] objArr) {
        super("OkHttp %s settings", objArr);
        this.type = 2;
        this.target = connectionHandle;
    }
}
