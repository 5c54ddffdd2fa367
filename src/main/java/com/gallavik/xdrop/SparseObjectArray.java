/*
 * Maps int keys to objects using parallel arrays kept sorted by key, so lookups are binary
 * searches. Slots holding the DELETED sentinel count as free. While the garbage flag is set, gc
 * compacts the arrays before size, valueAt or a growing put relies on dense indices. put
 * overwrites an existing key, reuses a DELETED slot at the insertion point, or shifts later
 * entries right, growing storage when full.
 */
package com.gallavik.xdrop;

public final class SparseObjectArray implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean garbage = false;
    public int[] keys;
    public int size;
    public Object[] values;

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray(int initialCapacity) {
        if (initialCapacity == 0) {
            // Capacity 0 uses the shared empty arrays, so the first put must grow storage.
            this.keys = GroupFactory.emptyInts;
            this.values = GroupFactory.emptyObjects;
        } else {
            // Round the byte size up to a power of two minus 12
            int bytes = initialCapacity * 4;
            // For the default capacity 10, bytes = 40, and the first candidate at or above it is
            // 64 - 12 = 52, so 13 slots are allocated.
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            initialCapacity = bytes / 4;
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
        this.size = 0;
    }

    /**
     * Moves live entries left while keeping their order and nulls the vacated value slots; key
     * slots past the new size keep stale values.
     */
    public void gc() {
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        int i = 0;

        while (i < n) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
            i++;
        }
        this.garbage = false;
        this.size = o;
    }

    public void put(int key, Object value) {
        // A negative result is treated as the complement of the insertion point.
        int i = GroupFactory.binarySearchInts(this.size, key, this.keys);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            i = ~i;
            // A DELETED slot exactly at the insertion point is overwritten in place, with no shift
            // and no size change.
            if (i >= this.size || this.values[i] != DELETED) {
                // Compacts only when storage is full and stale entries exist, then recomputes the
                // insertion point because indices have moved.
                if (this.garbage && this.size >= this.keys.length) {
                    this.gc();
                    i = ~GroupFactory.binarySearchInts(this.size, key, this.keys);
                }
                if (this.size >= this.keys.length) {
                    // Round the byte size up to a power of two minus 12
                    int bytes = (this.size + 1) * 4;
                    for (int shift = 4; shift < 32; shift++) {
                        int candidate = (1 << shift) - 12;
                        if (bytes <= candidate) {
                            bytes = candidate;
                            break;
                        }
                    }
                    int n = bytes / 4;
                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];

                    int[] keys = this.keys;
                    System.arraycopy(keys, 0, nkeys, 0, keys.length);
                    Object[] values = this.values;
                    System.arraycopy(values, 0, nvalues, 0, values.length);
                    this.keys = nkeys;
                    this.values = nvalues;
                }
                // Shifts the tail right by one to open slot i and keep the keys sorted.
                if (this.size - i != 0) {
                    int[] keys = this.keys;
                    System.arraycopy(keys, i, keys, i + 1, this.size - i);
                    Object[] values = this.values;
                    System.arraycopy(values, i, values, i + 1, this.size - i);
                }
                this.keys[i] = key;
                this.values[i] = value;
                this.size++;

            } else {
                this.keys[i] = key;
                this.values[i] = value;
            }
        }
    }

    public int size() {
        if (this.garbage) {
            this.gc();
        }
        return this.size;
    }

    public Object valueAt(int index) {
        if (this.garbage) {
            this.gc();
        }
        return this.values[index];
    }

    public Object clone() {
        try {
            SparseObjectArray a = (SparseObjectArray) super.clone();

            a.keys = this.keys.clone();
            a.values = this.values.clone();
            return a;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toString() {
        if (this.size() > 0) {
            // Presizes for roughly 28 characters per entry.
            StringBuilder buffer = new StringBuilder(this.size * 28);
            buffer.append('{');

            for (int i = 0; i < this.size; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                if (this.garbage) {
                    this.gc();
                }

                buffer.append(this.keys[i]);
                buffer.append('=');
                Object value = this.valueAt(i);
                // A value that is this map is printed as a placeholder, which avoids endless
                // recursion.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }
            buffer.append('}');
            return buffer.toString();
        } else {
            return "{}";
        }
    }
}
