package com.gallavik.xdrop;

/** Offset scans over a string. */
public final class StringOffsets {
    private StringOffsets() {
    }

    /** First index in [pos, limit) holding any char of delimiters, else limit. */
    public static int delimiterOffset(int pos, String input, int limit, String delimiters) {
        return UrlUtils.indexOfAny(pos, input, limit, delimiters);
    }
}
