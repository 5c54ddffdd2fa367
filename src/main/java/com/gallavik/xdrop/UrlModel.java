/*
 * Pairs a required image URL with optional request headers; the cache key is built from the URL
 * alone.
 */
package com.gallavik.xdrop;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

/**
 * An image URL together with the headers to send when it is fetched.
 */
public class UrlModel implements CacheKey2 {
    public final String stringUrl;
    public final UrlHeaders headers;

    public UrlModel(String stringUrl, UrlHeaders headers) {
        if (stringUrl == null || stringUrl.isEmpty()) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.stringUrl = stringUrl;
        this.headers = headers;
    }

    public String getSafeStringUrl() {
        return stringUrl;
    }

    public Map<String, String> getHeaders() {
        // A null headers object gives an empty map, so callers need no null check.
        return headers == null ? Collections.<String, String>emptyMap() : headers.getHeaders();
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        // Headers are left out of the digest, so two models with equal URLs share one cache key.
        digest.update(getSafeStringUrl().getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return stringUrl;
    }
}
