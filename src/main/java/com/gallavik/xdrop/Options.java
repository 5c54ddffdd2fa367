/*
 * Set of option values that serves as a cache key. get falls back to the option's default when no
 * value is stored. updateDigest feeds each stored option's key bytes and value into the digest
 * through that option's own updater. Equality and hashing come from the value map alone, so two
 * Options with the same entries are equal keys.
 */
package com.gallavik.xdrop;

import java.security.MessageDigest;

public final class Options implements CacheKey2 {
    public final HashCachingMap values = new HashCachingMap();

    public final Object get(OptionSpec option) {
        // containsKey is checked rather than testing get for null, so an option stored with a null
        // value yields null, not its default.
        return this.values.containsKey(option)?this.values.get(option):option.defaultValue;
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        for(int index = 0; index < this.values.size; ++index) {
            OptionSpec option = (OptionSpec) this.values.keyAt(index);
            Object value = this.values.valueAt(index);
            DigestUpdater updater = option.updater;
            // The key is encoded with CacheKey2.CHARSET the first time it is needed and cached on
            // the option for later digests.
            if(option.keyBytes == null) {
                option.keyBytes = option.key.getBytes(CacheKey2.CHARSET);
            }

            updater.update(option.keyBytes, value, digest);
        }

    }

    @Override
    public final boolean equals(Object other) {
        if(other instanceof Options) {
            Options options = (Options)other;
            return this.values.equals(options.values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + '}';
    }
}
