package com.gallavik.xdrop;

public final class ConditionFlag {
    public volatile boolean isOpen;

    public synchronized void await() throws InterruptedException {
        // Loops to survive spurious wakeups, and returns at once if already open.
        while (!isOpen) {
            wait();
        }
    }

    public synchronized void reset() {
        isOpen = false;
    }

    public synchronized void open() {
        boolean wasOpen = isOpen;
        isOpen = true;
        if (!wasOpen) {
            // Wakes every waiter, since later opens find the flag open and notify no one.
            notifyAll();
        }
    }

    public void ensureNotReleased() {
        if (isOpen) {
            throw new IllegalStateException("Already released");
        }
    }

}
