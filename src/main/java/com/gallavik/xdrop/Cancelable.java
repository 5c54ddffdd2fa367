package com.gallavik.xdrop;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The listening side of the peer channel. {@link #sendRequest} binds the first free port of the
 * channel table and starts two workers: one accepts connections into {@link #queue}
 * ({@link #process}), the other hands each queued connection to the monitors in
 * {@link #listeners}. {@link #cancel()} stops both and closes the port.
 * <p>{@link #target} is a plain reference slot that the popup wrapper of UiTask (kind 0) uses.
 */
public class Cancelable {
    public final Context context;
    /** The monitors that take accepted connections; listeners is the same list. */
    public final CopyOnWriteArrayList monitors = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList listeners = monitors;
    /** Set once by the starter, so the server is started at most once. */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /** True while the workers should keep going. */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /** Accepted connections (ConnectionEntry) waiting for the dispatch worker. */
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    public volatile ServerSocket serverSocket;
    /** The port bound, or 0. */
    public volatile int port;
    public volatile TranServiceCallback callback;
    public Object target;

    public Cancelable(Context context) {
        this.context = context;
    }

    /**
     * Binds the first port of ports that is free and starts the workers; callback learns the port
     * (onPresenceChanged(port, true)). Throws IOException when no port could be bound.
     */
    public static void sendRequest(Cancelable server, int[] ports, TranServiceCallback callback) throws IOException {
        IOException last = null;
        ServerSocket socket = null;
        int bound = 0;
        for (int p : ports) {
            try {
                ServerSocket s = new ServerSocket();
                try {
                    s.setReuseAddress(true);
                    s.bind(new InetSocketAddress(p));
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }
                socket = s;
                bound = p;
                break;
            } catch (IOException e) {
                last = e;
            }
        }
        if (socket == null) {
            server.started.set(false);
            throw last != null ? last : new IOException("no port to listen on");
        }
        server.serverSocket = socket;
        server.port = bound;
        server.callback = callback;
        server.running.set(true);
        TaskExecutor.postRunnable(new TransferWorker(server, 0));
        TaskExecutor.postRunnable(new TransferWorker(server, 1));
        if (callback != null) {
            callback.onPresenceChanged(bound, true);
        }
    }

    /** Accept loop: queues every accepted connection until the server is stopped. */
    public static void process(Cancelable server) {
        ServerSocket ss = server.serverSocket;
        while (ss != null && server.running.get() && !ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                server.queue.add(new ConnectionEntry(socket, null));
            } catch (IOException e) {
                if (server.running.get() && !ss.isClosed()) {
                    ErrorReporter.reportError(server.context, e);
                }
                return;
            }
        }
    }

    /** Closes the listening port; the accept loop ends. */
    public void release() {
        ServerSocket ss = serverSocket;
        serverSocket = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Stops both workers, closes the port and drops the connections not yet handed out. */
    public void cancel() {
        boolean wasRunning = running.getAndSet(false);
        release();
        Object entry;
        while ((entry = queue.poll()) != null) {
            ((ConnectionEntry) entry).close();
        }
        started.set(false);
        TranServiceCallback cb = callback;
        if (wasRunning && cb != null) {
            cb.onPresenceChanged(port, false);
        }
    }
}
