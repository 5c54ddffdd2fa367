package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * State of a settable future: its result (value), its completion listeners and its waiting
 * threads. The fields change only through atomicHelper: field updaters (AtomicUpdaters) when the
 * runtime allows them, else writes under the future's monitor (LockingAtomicHelper).
 */
public class Future2 {
    public static final AppConfig atomicHelper;

    static {
        AppConfig helper;
        try {
            helper = new AtomicUpdaters(
                    AtomicReferenceFieldUpdater.newUpdater(ThreadNode.class, Thread.class, "thread"),
                    AtomicReferenceFieldUpdater.newUpdater(ThreadNode.class, ThreadNode.class, "next"),
                    AtomicReferenceFieldUpdater.newUpdater(Future2.class, ThreadNode.class, "waiters"),
                    AtomicReferenceFieldUpdater.newUpdater(Future2.class, ChainNode.class, "listeners"),
                    AtomicReferenceFieldUpdater.newUpdater(Future2.class, Object.class, "value"));
        } catch (Throwable unavailable) {
            // Some runtimes refuse reflective updaters; the monitor-based helper works everywhere.
            helper = new LockingAtomicHelper();
        }
        atomicHelper = helper;
    }

    /** The result once set; null while pending. */
    public volatile Object value;
    /** The listeners to run on completion. */
    public volatile ChainNode listeners;
    /** The threads blocked waiting for the result. */
    public volatile ThreadNode waiters;
}
