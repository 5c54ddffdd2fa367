package com.gallavik.xdrop;

/**
 * A pool that never runs dry: when the underlying pool is empty the factory makes a new object,
 * and every released object is first readied for reuse by the releaser.
 */
public final class FactoryPool extends ObjectPool {
    public final ObjectPool pool;
    public final ResourceLoader factory;
    public final ResourceReleaser releaser;

    public FactoryPool(ObjectPool pool, ResourceLoader factory, ResourceReleaser releaser) {
        super(1);
        this.pool = pool;
        this.factory = factory;
        this.releaser = releaser;
    }

    @Override
    public Object acquire() {
        Object instance = pool.acquire();
        return instance != null ? instance : factory.create();
    }

    @Override
    public boolean release(Object instance) {
        releaser.release(instance);
        return pool.release(instance);
    }
}
