package com.gallavik.xdrop;

/**
 * One named option of an image request (Options holds the values set). Options with the same key
 * are the same option; updater writes a value into a cache key's digest, after the key's bytes.
 */
public final class OptionSpec {
    public final String key;
    public final Object defaultValue;
    public final DigestUpdater updater;
    /** The key's UTF-8 bytes, filled in on first use. */
    public volatile byte[] keyBytes;

    public OptionSpec(String key, Object defaultValue, DigestUpdater updater) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("An option needs a key");
        }
        this.key = key;
        this.defaultValue = defaultValue;
        this.updater = updater;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OptionSpec && key.equals(((OptionSpec) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }
}
