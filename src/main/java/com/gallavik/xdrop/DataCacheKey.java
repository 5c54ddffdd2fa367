/*
 * Combines a source key and a signature into one cache key. The digest, equality and hash all
 * cover both parts, so two keys match only when both parts match.
 */
package com.gallavik.xdrop;

import java.security.MessageDigest;

/**
 * 数据缓存 key
 */
public final class DataCacheKey implements CacheKey2 {
    public final CacheKey2 sourceKey;
    public final CacheKey2 signature;

    public DataCacheKey(CacheKey2 sourceKey, CacheKey2 signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // The digest takes the source bytes first and then the signature; changing this order
        // changes every key derived from the digest.
        sourceKey.updateDigest(messageDigest);
        signature.updateDigest(messageDigest);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            // Only another DataCacheKey can be equal. Both fields must be non-null, or equals,
            // hashCode and updateDigest throw NullPointerException.
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = sourceKey.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature=" + signature + '}';
    }
}
