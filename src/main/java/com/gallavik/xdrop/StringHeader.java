/*
 * Wraps a header string that is returned unchanged and compared by value.
 */
package com.gallavik.xdrop;

/**
 * A fixed header value.
 */
public final class StringHeader {
    public final String value;

    public StringHeader(String value) {
        this.value = value;
    }

    public String buildHeader() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringHeader && CollectionUtils.areEqual(value, ((StringHeader) o).value);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal values give equal hashes, and a null value hashes to
        // 0.
        return value == null ? 0 : value.hashCode();
    }
}
