/*
 * Maps each triple of classes to a LoadPathEntry in an ArrayMap and writes to it while
 * synchronized on that map. EMPTY_VALUE is built once, with Object.class in every class slot.
 */
package com.gallavik.xdrop;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ClassRegistry {
    public static final LoadPathEntry EMPTY_VALUE;
    public final ArrayMap cache = new ArrayMap();
    public final AtomicReference pending = new AtomicReference();

    static {
        Class<?> cls = Object.class;
        List list = Collections.emptyList();
        EMPTY_VALUE = new LoadPathEntry(cls, cls, cls, Collections.singletonList(new DecodePathEntry(cls, cls, cls, list, new MultiTypeHelper(7), null)), null);
    }

    public final void register(Class cls, Class cls2, Class cls3, LoadPathEntry loadPathEntry) {
        synchronized (this.cache) {
            ArrayMap indexedMap = this.cache;
            ClassTripleKey classTripleKey = new ClassTripleKey(cls, cls2, cls3);
            // A null entry is stored as the shared EMPTY_VALUE, so a registered triple never maps
            // to null.
            if (loadPathEntry == null) {
                loadPathEntry = EMPTY_VALUE;
            }
            indexedMap.put(classTripleKey, loadPathEntry);
        }
    }
}
