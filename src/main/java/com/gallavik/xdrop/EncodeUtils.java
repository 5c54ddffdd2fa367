package com.gallavik.xdrop;

import android.util.Base64;

/**
 * Turns bytes into text that can stand in a URL query (QR code contents): URL-safe Base64 without
 * padding or line breaks.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
