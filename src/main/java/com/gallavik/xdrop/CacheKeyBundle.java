/*
 * Immutable bundle that pairs a non-null cache key with a non-null task controller. Its extras
 * list is fixed to an empty list.
 */
package com.gallavik.xdrop;

import java.util.Collections;
import java.util.List;

public final class CacheKeyBundle {
    public final CacheKey2 key;
    public final List extras;
    public final TaskController factory;

    public CacheKeyBundle(CacheKey2 key, TaskController factory) {
        // The constructor takes no extras, so this field is the empty list for every instance.
        List list = Collections.emptyList();
        PrefUtils.checkNotNull(key, "Argument must not be null");
        this.key = key;
        PrefUtils.checkNotNull(list, "Argument must not be null");
        this.extras = list;
        PrefUtils.checkNotNull(factory, "Argument must not be null");
        this.factory = factory;
    }
}
