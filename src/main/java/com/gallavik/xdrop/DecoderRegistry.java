package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The image decoders by named bucket ("Gif", "Bitmap", ...). A bucket is a list tried in order, so
 * an entry added at index 0 is tried first. Callers edit a bucket while holding this registry's
 * monitor.
 */
public final class DecoderRegistry {
    /** Bucket names in the order they were added. */
    public final ArrayList<String> bucketNames = new ArrayList<String>();
    public final HashMap<String, List> buckets = new HashMap<String, List>();

    /** The bucket of that name, created empty (and ranked last) when new. */
    public synchronized List getOrAddBucket(String name) {
        List bucket = buckets.get(name);
        if (bucket == null) {
            bucket = new ArrayList();
            buckets.put(name, bucket);
            bucketNames.add(name);
        }
        return bucket;
    }
}
