/*
 * Implements the AppConfig atomic operations on a Future2 with locks. Each compare-and-set
 * synchronizes on the future, compares the current field with the expected value by identity, and
 * writes the new value only on a match, returning whether it did. setNext and setThread are plain
 * field writes on a ThreadNode without locking.
 */
package com.gallavik.xdrop;

public final class LockingAtomicHelper extends AppConfig {
    @Override // com.gallavik.xdrop.AppConfig
    public final void setNext(ThreadNode threadNode, ThreadNode threadNode2) {
        threadNode.next = threadNode2;
    }

    @Override // com.gallavik.xdrop.AppConfig
    public final void setThread(ThreadNode threadNode, Thread thread) {
        threadNode.thread = thread;
    }

    @Override // com.gallavik.xdrop.AppConfig
    public final boolean casListener(Future2 future2, ChainNode chainNode) {
        // Unlike the other two, this takes no new value: a matching listeners field is always
        // replaced by ChainNode.EMPTY.
        ChainNode chainNode2 = ChainNode.EMPTY;
        synchronized (future2) {
            if (future2.listeners != chainNode) {
                return false;
            }
            future2.listeners = chainNode2;
            return true;
        }
    }

    @Override // com.gallavik.xdrop.AppConfig
    public final boolean casValue(Future2 future2, Object obj, Object obj2) {
        synchronized (future2) {
            if (future2.value != obj) {
                return false;
            }
            future2.value = obj2;
            return true;
        }
    }

    @Override // com.gallavik.xdrop.AppConfig
    public final boolean casWaiter(Future2 future2, ThreadNode threadNode, ThreadNode threadNode2) {
        synchronized (future2) {
            if (future2.waiters != threadNode) {
                return false;
            }
            future2.waiters = threadNode2;
            return true;
        }
    }
}
