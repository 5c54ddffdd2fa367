/*
 * Pairs a MessageDigest with one ConditionFlag, and every buffer() call returns that same flag
 * instance.
 */
package com.gallavik.xdrop;

import java.security.MessageDigest;

public final class DigestSink implements BufferProvider {
    public final ConditionFlag buffer = new ConditionFlag();
    public final MessageDigest digest;

    public DigestSink(MessageDigest messageDigest) {
        digest = messageDigest;
    }

    @Override
    public final ConditionFlag buffer() {
        return buffer;
    }
}
