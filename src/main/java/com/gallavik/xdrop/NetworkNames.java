package com.gallavik.xdrop;

import java.security.SecureRandom;

/** Names of the hotspots this app opens: "AndroidShare_" and four letters or digits. */
public final class NetworkNames {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private NetworkNames() {
    }

    public static String generateSsid() {
        StringBuilder sb = new StringBuilder(ActivityHolder.LOHS_PREFIX);
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
