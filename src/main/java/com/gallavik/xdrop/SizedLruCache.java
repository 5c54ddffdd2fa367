/*
 * Size-bounded cache on an access-ordered LinkedHashMap: each get or put moves its key to the end,
 * so the head is the least recently used entry. size is the sum of sizeOf over stored values.
 * sizeOf defaults to 1, so by default maxSize counts entries. Subclasses may override sizeOf and
 * entryRemoved.
 */
package com.gallavik.xdrop;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SizedLruCache {
    public long size;
    public final LinkedHashMap map = new LinkedHashMap( 100, 0.75f, true );
    public final long maxSize;

    public SizedLruCache( long maxSize ) {
        this.maxSize = maxSize;
    }

    public final synchronized Object get( Object key ) {
        return map.get( key );
    }

    public int sizeOf( Object value ) {
        return 1;
    }

    public void entryRemoved(Object key, Object oldValue) { }

    public final synchronized Object put( Object key, Object value ) {
        final long valueSize = sizeOf(value);
        // A value as large as maxSize is never stored. For example, with default sizes and maxSize
        // 1, every put is rejected and returns null.
        if ( valueSize >= maxSize ) {
            entryRemoved( key, value );
            return null;
        }

        if ( value != null )
            size += valueSize;

        Object previous = map.put( key, value );
        if ( previous != null )
        {
            size -= sizeOf( previous );
            if ( !previous.equals( value ) )
                entryRemoved(key, previous);
        }

        // With maxSize 3 and default sizes, a fourth distinct key raises size to 4 and evicts the
        // least recently accessed key.
        trimToSize( maxSize );
        return previous;
    }

    public final synchronized void trimToSize( long maxSize ) {
        // Evicts in access order, least recently used first
        while (this.size > maxSize)
        {
            final Iterator toEvict = this.map.entrySet().iterator();
            final Map.Entry eldest = (Map.Entry)toEvict.next();
            Object anyValue = eldest.getValue();
            size -= sizeOf( anyValue );
            Object anyKey = eldest.getKey();
            toEvict.remove();
            this.entryRemoved( anyKey, anyValue );
        }
    }
}
