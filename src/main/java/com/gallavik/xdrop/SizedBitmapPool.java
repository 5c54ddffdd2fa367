/*
 * Pools mutable bitmaps in groups that share one width, height and config, and keeps their total
 * bytes under maxSize. put files a bitmap at the end of its group and then trims. getDirty takes
 * the newest bitmap of a matching group, or makes a new one when there is none. trimToSize
 * recycles bitmaps from the least recently touched groups first, oldest bitmap first within each
 * group. All methods that change the shared map and byte count hold the instance lock.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap pool keyed by width, height and config, bounded in bytes; the oldest bitmaps leave first.
 * get hands out a cleared bitmap (reused or new), getDirty one whose pixels may be old.
 */
public final class SizedBitmapPool implements BitmapPool {
    /**
     * Access order (the last constructor argument is true) moves a group to the end on every get
     * or put, so iteration starts at the group used longest ago.
     */
    private final LinkedHashMap<String, ArrayDeque<Bitmap>> groups = new LinkedHashMap<>(16, 0.75f, true);
    private final long maxSize;
    private long currentSize;

    public SizedBitmapPool(long maxSize) {
        this.maxSize = maxSize;
    }

    private static String key(int width, int height, Bitmap.Config config) {
        return width + "x" + height + ":" + config;
    }

    @Override
    public synchronized void trimToSize(int size) {
        Iterator<Map.Entry<String, ArrayDeque<Bitmap>>> it = groups.entrySet().iterator();
        // Example: with maxSize 10 and groups A then B holding 6 and 4 bytes, putting a 3-byte
        // bitmap makes 13; A's oldest bitmaps are recycled until the total is 10 or less.
        while (currentSize > size && it.hasNext()) {
            ArrayDeque<Bitmap> group = it.next().getValue();
            while (currentSize > size && !group.isEmpty()) {
                Bitmap b = group.removeFirst();
                currentSize -= ResourceUtils.getBitmapByteSize(b);
                b.recycle();
            }
            // An emptied group is dropped so the map holds no empty keys.
            if (group.isEmpty()) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized Bitmap getDirty(int width, int height, Bitmap.Config config) {
        Bitmap.Config c = config != null ? config : Bitmap.Config.ARGB_8888;
        ArrayDeque<Bitmap> group = groups.get(key(width, height, c));
        if (group != null && !group.isEmpty()) {
            // The newest bitmap is taken, so the oldest stay at the front where trimming removes
            // them first.
            Bitmap b = group.removeLast();
            currentSize -= ResourceUtils.getBitmapByteSize(b);
            return b;
        }
        // A new bitmap was never counted in currentSize, so nothing is subtracted for it.
        return Bitmap.createBitmap(width, height, c);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Bitmap b = getDirty(width, height, config);
        b.eraseColor(Color.TRANSPARENT);
        return b;
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        int size = ResourceUtils.getBitmapByteSize(bitmap);
        // A bitmap that alone is larger than the whole pool would be evicted at once, so it is not
        // kept.
        if (size > maxSize) {
            return;
        }
        String k = key(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        ArrayDeque<Bitmap> group = groups.get(k);
        if (group == null) {
            group = new ArrayDeque<>();
            groups.put(k, group);
        }
        group.addLast(bitmap);
        currentSize += size;
        // Clamped to int because trimToSize takes an int while maxSize is a long.
        trimToSize((int) Math.min(Integer.MAX_VALUE, maxSize));
    }

    @Override
    public void clearMemory() {
        // A target of 0 recycles and removes every pooled bitmap.
        trimToSize(0);
    }
}
