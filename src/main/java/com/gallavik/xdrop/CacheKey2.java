package com.gallavik.xdrop;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A cache key: equal keys must write the same bytes into the digest.
 */
public interface CacheKey2 {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest digest);
}
