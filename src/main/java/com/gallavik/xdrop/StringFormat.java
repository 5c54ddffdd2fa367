package com.gallavik.xdrop;

public final class StringFormat {

    private StringFormat() {
    }

    /** A builder that starts with prefix. */
    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix == null ? "" : prefix);
    }
}
