package com.gallavik.xdrop;

import java.net.IDN;
import java.net.InetAddress;
import java.util.Locale;

/** Index scans and host normalisation used while parsing URLs. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** First index in [pos, limit) that is not ASCII whitespace or a control char, else limit. */
    public static int skipLeadingWhitespace(int pos, int limit, String input) {
        for (int i = pos; i < limit; i++) {
            char c = input.charAt(i);
            if (c > ' ') return i;
        }
        return limit;
    }

    /** One past the last index in [pos, limit) that is not whitespace, else pos. */
    public static int skipTrailingWhitespace(int pos, int limit, String input) {
        for (int i = limit - 1; i >= pos; i--) {
            char c = input.charAt(i);
            if (c > ' ') return i + 1;
        }
        return pos;
    }

    /** First index in [pos, limit) holding any char of delimiters, else limit. */
    public static int indexOfAny(int pos, String input, int limit, String delimiters) {
        for (int i = pos; i < limit; i++) {
            if (delimiters.indexOf(input.charAt(i)) != -1) return i;
        }
        return limit;
    }

    /** First index of c in [pos, limit), else limit. */
    public static int indexOfChar(String input, int pos, int limit, char c) {
        for (int i = pos; i < limit; i++) {
            if (input.charAt(i) == c) return i;
        }
        return limit;
    }

    /**
     * Lowercases and IDN-encodes a decoded host, and normalises a bracketed or bare IPv6 literal.
     * Returns null for a host that is not valid.
     */
    public static String canonicalizeHost(String host) {
        if (host.contains(":")) {
            String literal = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
            for (int i = 0; i < literal.length(); i++) {
                char c = literal.charAt(i);
                if (!(c == ':' || c == '.' || Character.digit(c, 16) != -1)) return null;
            }
            try {
                InetAddress address = InetAddress.getByName(literal);
                if (address.getAddress().length != 16) return null;
                return address.getHostAddress().toLowerCase(Locale.US);
            } catch (Exception e) {
                return null;
            }
        }
        try {
            String result = IDN.toASCII(host).toLowerCase(Locale.US);
            if (result.isEmpty()) return null;
            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);
                if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) return null;
            }
            return result;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
