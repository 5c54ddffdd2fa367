package com.gallavik.xdrop;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One peer channel over a TCP socket. Three ConnectionWorkers serve it: mode 0 writes
 * outgoingQueue (with keep-alives), mode 1 reads frames into incomingQueue, mode 2 hands them to
 * the listeners. Closing it once tells every listener through onDisconnect.
 */
public final class ConnectionEntry {
    /** Threads of the channel workers; each connection holds three while it is open. */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public final Socket socket;
    /** The remote user's id; the key the connection is registered under. */
    public String peerId;
    public String key;
    /** The remote host address. */
    public final String address;
    /** The remote user, once its presence is known. */
    public PeerInfo2 userInfo;
    public final LinkedBlockingQueue outgoingQueue = new LinkedBlockingQueue();
    public final LinkedBlockingQueue incomingQueue = new LinkedBlockingQueue();
    /** Listeners of received packets and of the disconnect; handlers is the same list. */
    public final List listeners = new CopyOnWriteArrayList();
    public final List handlers = listeners;
    public volatile long lastSentTime;
    public volatile long lastReceivedTime;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    public ConnectionEntry(Socket socket, String peerId) {
        this.socket = socket;
        this.peerId = peerId;
        this.key = peerId;
        this.address = socket.getInetAddress() != null ? socket.getInetAddress().getHostAddress() : null;
        long now = System.currentTimeMillis();
        this.lastSentTime = now;
        this.lastReceivedTime = now;
    }

    /** Starts the writer, reader and dispatcher workers, once. */
    public void start() {
        if (started.compareAndSet(false, true)) {
            WORKERS.execute(new ConnectionWorker(this, 0));
            WORKERS.execute(new ConnectionWorker(this, 1));
            WORKERS.execute(new ConnectionWorker(this, 2));
        }
    }

    public void send(Packet packet) {
        outgoingQueue.add(packet);
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    /** Closes the socket; the first close tells the listeners that the peer is gone. */
    public void closeStream() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        if (closed.compareAndSet(false, true)) {
            for (Object o : listeners) {
                try {
                    ((PeerUpdater) o).onDisconnect(this);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Waits up to a second for queued packets to go out, then closes. */
    public void close() {
        long end = System.currentTimeMillis() + 1000L;
        while (!outgoingQueue.isEmpty() && !socket.isClosed() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                break;
            }
        }
        closeStream();
    }

    @Override
    public String toString() {
        return "ConnectionEntry[" + peerId + "@" + address + "]";
    }
}
