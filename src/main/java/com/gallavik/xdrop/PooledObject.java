package com.gallavik.xdrop;

/**
 * A reusable wrapper that keeps a resource locked while a decode still holds it: release only
 * marks it, and the wrapped resource is released once unlock is also called. Instances come from
 * a pool (TaskDispatcher kind 12 creates them) and are emptied by clear before going back.
 */
public final class PooledObject implements Resource {
    private Resource wrapped;
    private boolean locked;
    private boolean released;

    /** Wraps resource, locked. */
    public synchronized void init(Resource resource) {
        this.wrapped = resource;
        this.locked = true;
        this.released = false;
    }

    public synchronized void unlock() {
        if (!locked) {
            throw new IllegalStateException("Already unlocked");
        }
        locked = false;
        if (released) {
            release();
        }
    }

    @Override
    public Class getType() {
        return wrapped.getType();
    }

    @Override
    public Object get() {
        return wrapped.get();
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public synchronized void release() {
        released = true;
        if (!locked && wrapped != null) {
            Resource resource = wrapped;
            wrapped = null;
            resource.release();
        }
    }

    /** Forgets the wrapped resource so the wrapper can go back to its pool. */
    public synchronized void clear() {
        wrapped = null;
        locked = false;
        released = false;
    }
}
