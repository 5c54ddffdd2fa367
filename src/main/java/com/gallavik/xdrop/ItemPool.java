/*
 * Size-bounded LRU cache that, whenever an entry is removed, gives its key back to the shared
 * PooledKey pool. It locks that pool while offering the key.
 */
package com.gallavik.xdrop;

import java.util.ArrayDeque;

public final class ItemPool extends SizedLruCache {

    public ItemPool(long maxSize) {
    	
        super(maxSize);
    }
    
    @Override
    public final void entryRemoved(Object k, Object v) {
    	
    	final PooledKey item = (PooledKey) k;
		item.getClass();
		final ArrayDeque pool = PooledKey.POOL;
        synchronized (pool) {
        	
            pool.offer(item);
        }
    }
}
