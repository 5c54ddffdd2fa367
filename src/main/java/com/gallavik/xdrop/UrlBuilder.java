package com.gallavik.xdrop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL with query parameters (the QR code's content): base, then "?key=value&..." with
 * each value URL-encoded; a null value is left out. The text so far is in builder.
 */
public final class UrlBuilder {
    public final StringBuilder builder;
    private boolean hasQuery;

    /** suffix is appended to base as is (a path part, or empty). */
    public UrlBuilder(String base, String suffix) {
        this.builder = new StringBuilder(base == null ? "" : base);
        if (suffix != null) {
            builder.append(suffix);
        }
        hasQuery = builder.indexOf("?") >= 0;
    }

    public UrlBuilder addParam(Object value, String key) {
        if (value == null || key == null) {
            return this;
        }
        builder.append(hasQuery ? '&' : '?');
        hasQuery = true;
        builder.append(encode(key)).append('=').append(encode(String.valueOf(value)));
        return this;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
