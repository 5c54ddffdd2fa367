package com.gallavik.xdrop;

/**
 * Closes one peer channel away from the caller's thread, then wakes whoever waits on the manager
 * for the close to finish.
 */
public final class DisconnectTask extends BaseTask3 {
    public final ConnectionManager manager;
    public final ConnectionEntry entry;

    public DisconnectTask(ConnectionManager manager, ConnectionEntry entry) {
        super(4);
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void execute() {
        try {
            manager.removeSession(entry);
        } finally {
            synchronized (manager) {
                manager.notifyAll();
            }
        }
    }
}
