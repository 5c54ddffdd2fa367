/*
 * Wraps a URL, given either as a URL object or as a non-empty string, together with a header map,
 * for use as an image cache key. Equality, the hash code and the digest bytes all come from the
 * string returned by getSafeStringUrl. Headers count in equals and hashCode but are not fed into
 * the digest. getEncodedUrl returns a percent-encoded form that is cached after the first call.
 */
package com.gallavik.xdrop;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;
import java.security.MessageDigest;

/**
 * A class encapsulating a url and any optional headers for that URL.
 */
public class GlideUrl implements CacheKey2 {
    public final String stringUrl;
    public final URL url;
    public final ConfigProvider headers;
    public String encodedUrl;
    public URL parsedUrl;
    /**
     * Built lazily in updateDigest. Two threads racing here only compute the same bytes twice.
     */
    public volatile byte[] cacheKeyBytes;
    public int hash;

    public GlideUrl(URL url) {
        HeaderMap defaults = ConfigProvider.DEFAULT;
        // requireNonNull
        PreferenceStore.requireNonNull(url, "Argument must not be null");
        this.url = url;
        this.stringUrl = null;
        // requireNonNull
        PreferenceStore.requireNonNull(defaults, "Argument must not be null");
        this.headers = defaults;
    }

    public GlideUrl(String url) {
        this(url, ConfigProvider.DEFAULT);
    }

    /**
     * Null or empty strings are rejected, so stringUrl is never empty when it is set.
     */
    public GlideUrl(String stringUrl, HeaderMap headers) {
        this.url = null;
        if (TextUtils.isEmpty(stringUrl)) {
            throw new IllegalArgumentException("Must not be null or empty");
        } else {
            this.stringUrl = stringUrl;
            // requireNonNull
            PreferenceStore.requireNonNull(headers, "Argument must not be null");
            this.headers = headers;
        }
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        if (cacheKeyBytes == null) {
            cacheKeyBytes = getSafeStringUrl().getBytes(CacheKey2.CHARSET);
        }
        messageDigest.update(cacheKeyBytes);
    }

    /**
     * Prefers the string given to the constructor and otherwise falls back to url.toString(), so
     * both constructors yield a usable key.
     */
    public final String getSafeStringUrl() {
        String stringUrl = this.stringUrl;
        if (stringUrl == null) {
            // requireNonNull
            PreferenceStore.requireNonNull(url, "Argument must not be null");
            stringUrl = url.toString();
        }
        return stringUrl;
    }

    public final String getEncodedUrl() {
        // The empty check doubles as the cache test, so encoding runs once. Uri.encode leaves the
        // listed characters alone, so separators and existing % escapes survive while spaces and
        // other characters are encoded.
        if (TextUtils.isEmpty(encodedUrl)) {
            String unencodedUrl = this.stringUrl;
            if (TextUtils.isEmpty(unencodedUrl)) {
                // requireNonNull
                PreferenceStore.requireNonNull(url, "Argument must not be null");
                unencodedUrl = url.toString();
            }
            encodedUrl = Uri.encode(unencodedUrl, "@#&=*+-_.,:!?()/~'%;$");
        }
        return encodedUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideUrl) {
            GlideUrl other = (GlideUrl) o;
            return getSafeStringUrl().equals(other.getSafeStringUrl())
                    && headers.equals(other.headers);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A value of 0 marks the hash as not computed, so a key whose real hash is 0 is recomputed
        // on each call. The hash combines the URL string hash and the header hash as 31 * h +
        // headers.
        if (hash == 0) {
            hash = getSafeStringUrl().hashCode();
            hash = 31 * hash + headers.hashCode();
        }
        return hash;
    }

    @Override
    public final String toString() {
        return getSafeStringUrl();
    }


}
