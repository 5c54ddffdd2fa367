/*
 * Caches hashCode() in the public hash field. Each mutating override shown resets it to 0 before
 * delegating, so the next call recomputes it from ArrayMap.
 */
package com.gallavik.xdrop;

public final class HashCachingMap extends ArrayMap {

    @Override
    public void clear() { hash = 0; super.clear(); }

    @Override
    public Object put(final Object key, final Object value) { hash = 0; return super.put(key, value); }

    @Override
    public int hashCode() {
        // 0 means "not computed", so a map whose real hash is 0 is rehashed on every call.
        if (hash == 0) { hash = super.hashCode(); }
        return hash;
    }

    public int hash;

    @Override
    public void putAll(final ArrayMap other) { hash = 0; super.putAll(other); }

    @Override
    public Object removeAt(final int index) { hash = 0; return super.removeAt(index); }

    @Override
    public Object setValueAt(final int index, final Object value) { hash = 0; return super.setValueAt(index, value); }

}
