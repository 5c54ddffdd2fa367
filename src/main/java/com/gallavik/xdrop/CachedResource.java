package com.gallavik.xdrop;

/**
 * A resource as the memory caches hold it: the decoded resource plus whether it may be kept in
 * the memory cache and whether its memory may be given back when it leaves.
 */
public final class CachedResource implements Resource {
    public final Resource resource;
    public final boolean isCacheable;
    public final boolean isRecyclable;

    public CachedResource(Resource resource, boolean isCacheable, boolean isRecyclable) {
        PrefUtils.checkNotNull(resource, "Argument must not be null");
        this.resource = resource;
        this.isCacheable = isCacheable;
        this.isRecyclable = isRecyclable;
    }

    @Override
    public Class getType() {
        return resource.getType();
    }

    @Override
    public Object get() {
        return resource.get();
    }

    @Override
    public int getCount() {
        return resource.getCount();
    }

    /** Gives the wrapped resource's memory back, unless it is shared and must not be recycled. */
    @Override
    public void release() {
        if (isRecyclable) {
            resource.release();
        }
    }

    @Override
    public String toString() {
        return "CachedResource{isCacheable=" + isCacheable + ", isRecyclable=" + isRecyclable + ", resource=" + resource + '}';
    }
}
