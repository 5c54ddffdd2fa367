package com.gallavik.xdrop;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reuses the byte arrays the image loader reads and writes through. Freed arrays are kept by
 * length up to maxSize bytes in all; the oldest lengths kept go first when the pool is full.
 */
public final class BytePool {
    /** A kept array is handed out only when it is at most this many times the asked length. */
    private static final int MAX_OVERSIZE = 8;

    public final int maxSize;
    private int currentSize;
    private final TreeMap<Integer, ArrayDeque<byte[]>> free = new TreeMap<Integer, ArrayDeque<byte[]>>();

    public BytePool(int maxSize) {
        this.maxSize = maxSize;
    }

    /** An array of at least size elements; byte arrays come from the pool when one fits. */
    public synchronized <T> T get(int size, Class<T> arrayClass) {
        if (arrayClass == byte[].class) {
            Map.Entry<Integer, ArrayDeque<byte[]>> entry = free.ceilingEntry(size);
            if (entry != null && entry.getKey() <= (long) size * MAX_OVERSIZE) {
                byte[] array = entry.getValue().poll();
                if (entry.getValue().isEmpty()) {
                    free.remove(entry.getKey());
                }
                currentSize -= array.length;
                return arrayClass.cast(array);
            }
            return arrayClass.cast(new byte[size]);
        }
        if (arrayClass == int[].class) {
            return arrayClass.cast(new int[size]);
        }
        throw new IllegalArgumentException("No arrays of " + arrayClass);
    }

    /** Gives an array back; arrays that are not byte arrays or too big for the pool are dropped. */
    public synchronized void put(Object array) {
        if (!(array instanceof byte[])) {
            return;
        }
        byte[] bytes = (byte[]) array;
        if (bytes.length > maxSize / 2) {
            return;
        }
        while (currentSize + bytes.length > maxSize && !free.isEmpty()) {
            Map.Entry<Integer, ArrayDeque<byte[]>> smallest = free.firstEntry();
            byte[] dropped = smallest.getValue().poll();
            if (smallest.getValue().isEmpty()) {
                free.remove(smallest.getKey());
            }
            currentSize -= dropped.length;
        }
        ArrayDeque<byte[]> same = free.get(bytes.length);
        if (same == null) {
            same = new ArrayDeque<byte[]>();
            free.put(bytes.length, same);
        }
        same.add(bytes);
        currentSize += bytes.length;
    }

    /** Drops every kept array. */
    public synchronized void clearMemory() {
        free.clear();
        currentSize = 0;
    }
}
