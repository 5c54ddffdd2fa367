/*
 * Runs background work for a Cancelable owner. Mode 0 runs Cancelable.process once and then always
 * releases the owner. Any other mode loops: it polls the owner's queue for ConnectionEntry objects
 * and hands each open one to every Monitor in the listener list, until the running flag clears or
 * the thread is interrupted.
 */
package com.gallavik.xdrop;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 传输线程
 */
public final class TransferWorker extends BaseTask3 {
    public final int mode;
    public final Cancelable owner;

    public TransferWorker(Cancelable owner, int mode) {
        super(4);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Cancelable owner = this.owner;
                try {
                    Cancelable.process(owner);
                } finally {
                    // In finally, release runs even when process throws.
                    owner.release();
                }
                return;
            }
            default:
                while (true) {
                    // Checked before each poll, so clearing the flag stops the loop within one
                    // poll timeout.
                    if (!((AtomicBoolean) owner.running).get()) {
                        return;
                    }
                    try {
                        // The 2-second timeout wakes the loop to recheck running even while the
                        // queue stays empty.
                        ConnectionEntry connection = (ConnectionEntry) ((LinkedBlockingQueue) owner.queue).poll(2, TimeUnit.SECONDS);
                        // Connections whose socket is already closed are dropped without reaching
                        // any monitor.
                        if (connection != null && !connection.socket.isClosed()) {
                            for (Object item : (CopyOnWriteArrayList) owner.listeners) {
                                Monitor monitor = (Monitor) item;
                                try {
                                    // An exception from one monitor is swallowed, so the remaining
                                    // monitors still get the connection and the loop keeps
                                    // running.
                                    monitor.handle(connection);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (InterruptedException ie) {
                        // Interruption while waiting ends the worker.
                        return;
                    }
                }
        }
    }
}
