package com.gallavik.xdrop;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Turns a decoded resource into another one of the given size. Implementations feed their
 * identity into the cache key through updateDigest, or through updateDiskCacheKey, which updateDigest calls by
 * default.
 */
public interface Transformation2 extends CacheKey2 {
    Resource transform(Context context, Resource resource, int outWidth, int outHeight);

    @Override
    default void updateDigest(MessageDigest digest) {
        updateDiskCacheKey(digest);
    }

    default void updateDiskCacheKey(MessageDigest digest) {
        digest.update(getClass().getName().getBytes(CHARSET));
    }
}
