/*
 * Keeps one http or https URL in two forms. The constructor copies scheme and host, supplies the
 * default port and percent-decodes the username, password, path segments, query and fragment. The
 * encoded getters find raw parts by their position after "://" in url. The static helpers decode,
 * encode and split query strings, and equality and hashing look at url alone.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed http or https URL (built by HttpUrlBuilder in URL mode). url holds the canonical text;
 * the encoded parts are cut from it.
 */
public final class ParsedUrl {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public final String scheme;
    public final String username;
    public final String password;
    public final String host;
    public final int port;
    public final List pathSegments;
    public final List queryNamesAndValues;
    public final String fragment;
    public final String url;

    public ParsedUrl(HttpUrlBuilder builder) {
        this.scheme = (String) builder.schemeOrContext;
        this.username = percentDecode((String) builder.usernameOrRunning, false);
        this.password = percentDecode((String) builder.passwordOrExecutor, false);
        this.host = (String) builder.hostOrSocket;
        // A port of -1 from the builder means none was given, so the scheme's default is used: 80
        // for http, 443 for https.
        this.port = builder.port != -1 ? builder.port : defaultPort(scheme);
        ArrayList segments = new ArrayList();
        for (Object segment : (ArrayList) builder.pathSegmentsOrRoutes) {
            segments.add(percentDecode((String) segment, false));
        }
        this.pathSegments = Collections.unmodifiableList(segments);
        // Only the query decodes '+' as a space. A null entry marks a name with no '=' and stays
        // null, and a null queryOrMap leaves the whole query null rather than empty.
        if (builder.queryOrMap != null) {
            ArrayList query = new ArrayList();
            for (Object part : (List) builder.queryOrMap) {
                query.add(part == null ? null : percentDecode((String) part, true));
            }
            this.queryNamesAndValues = Collections.unmodifiableList(query);
        } else {
            this.queryNamesAndValues = null;
        }
        this.fragment = builder.fragmentOrDefaultHandler == null ? null : percentDecode((String) builder.fragmentOrDefaultHandler, false);
        this.url = builder.toString();
    }

    /** Parses url, throwing IllegalArgumentException when it is not a valid http(s) URL. */
    public static ParsedUrl get(String url) {
        HttpUrlBuilder builder = new HttpUrlBuilder();
        builder.parse(null, url);
        return builder.build();
    }

    public String encodedUsername() {
        if (username.isEmpty()) return "";
        int usernameStart = scheme.length() + 3;
        return url.substring(usernameStart, UrlUtils.indexOfAny(usernameStart, url, url.length(), ":@"));
    }

    public String encodedPassword() {
        if (password.isEmpty()) return "";
        // In that same URL the first ':' after "://" is at 10 and the first '@' is at 13, so the
        // encoded password is "pw". An empty password returns early.
        int passwordStart = url.indexOf(':', scheme.length() + 3) + 1;
        return url.substring(passwordStart, url.indexOf('@'));
    }

    public List encodedPathSegments() {
        int pathStart = url.indexOf('/', scheme.length() + 3);
        int pathEnd = UrlUtils.indexOfAny(pathStart, url, url.length(), "?#");
        ArrayList result = new ArrayList();
        for (int i = pathStart; i < pathEnd; ) {
            i++;
            int segmentEnd = UrlUtils.indexOfChar(url, i, pathEnd, '/');
            result.add(url.substring(i, segmentEnd));
            i = segmentEnd;
        }
        return result;
    }

    public String encodedQuery() {
        if (queryNamesAndValues == null) return null;
        // The query is the text after the first '?' up to '#' or the end. It stays encoded, unlike
        // queryNamesAndValues.
        int queryStart = url.indexOf('?') + 1;
        int queryEnd = UrlUtils.indexOfChar(url, queryStart, url.length(), '#');
        return url.substring(queryStart, queryEnd);
    }

    public static int defaultPort(String scheme) {
        if (scheme.equals("http")) return 80;
        if (scheme.equals("https")) return 443;
        return -1;
    }

    /** Splits "a=1&b&c=3" into a, 1, b, null, c, 3. */
    public static List parseQuery(String encodedQuery) {
        ArrayList result = new ArrayList();
        // Using <= lets the text after the last '&' still be read, so "" gives "", null and "a=1&"
        // ends with "", null. An '=' past the next '&' belongs to a later pair, so the current
        // name gets null. Names and values stay encoded.
        for (int pos = 0; pos <= encodedQuery.length(); ) {
            int ampersandOffset = encodedQuery.indexOf('&', pos);
            if (ampersandOffset == -1) ampersandOffset = encodedQuery.length();
            int equalsOffset = encodedQuery.indexOf('=', pos);
            if (equalsOffset == -1 || equalsOffset > ampersandOffset) {
                result.add(encodedQuery.substring(pos, ampersandOffset));
                result.add(null);
            } else {
                result.add(encodedQuery.substring(pos, equalsOffset));
                result.add(encodedQuery.substring(equalsOffset + 1, ampersandOffset));
            }
            pos = ampersandOffset + 1;
        }
        return result;
    }

    static String percentDecode(String encoded, boolean plusIsSpace) {
        return percentDecode(encoded, 0, encoded.length(), plusIsSpace);
    }

    /** Decodes %XX escapes (and '+' as space when plusIsSpace) in [pos, limit) as UTF-8. */
    public static String percentDecode(String encoded, int pos, int limit, boolean plusIsSpace) {
        // When the range holds no '%' (and no '+' when plusIsSpace is set), nothing is built and
        // the range is returned as it is.
        for (int i = pos; i < limit; i++) {
            char c = encoded.charAt(i);
            if (c == '%' || (c == '+' && plusIsSpace)) {
                Buffer2 out = new Buffer2();
                out.writeUtf8(encoded.substring(pos, i));
                for (int j = i; j < limit; ) {
                    int codePoint = encoded.codePointAt(j);
                    int d1, d2;
                    // A '%' counts as an escape only with two hex digits before limit; otherwise
                    // it is copied literally. The bytes are read back together as UTF-8, so
                    // "%C3%A9" yields one é, and "a+b%2F" with plusIsSpace gives "a b/".
                    if (codePoint == '%' && j + 2 < limit
                            && (d1 = Character.digit(encoded.charAt(j + 1), 16)) != -1
                            && (d2 = Character.digit(encoded.charAt(j + 2), 16)) != -1) {
                        out.writeByte((d1 << 4) + d2);
                        j += 3;
                        continue;
                    } else if (codePoint == '+' && plusIsSpace) {
                        out.writeByte(' ');
                    } else {
                        out.writeUtf8(new String(Character.toChars(codePoint)));
                    }
                    j += Character.charCount(codePoint);
                }
                return out.readUtf8(out.size);
            }
        }
        return encoded.substring(pos, limit);
    }

    /**
     * Percent-encodes [pos, limit) of input: control chars, chars in encodeSet, '%' unless
     * alreadyEncoded (then only a '%' not followed by two hex digits, or any '%' when strict), '+'
     * when plusIsSpace, and non-ASCII when asciiOnly.
     */
    public static String canonicalize(String input, int pos, int limit, String encodeSet,
                                      boolean alreadyEncoded, boolean strict, boolean plusIsSpace, boolean asciiOnly) {
        int codePoint;
        for (int i = pos; i < limit; i += Character.charCount(codePoint)) {
            codePoint = input.codePointAt(i);
            // '+' is tested here because needsEncoding never flags it. The first character that
            // needs work switches to the copying loop, with the clean prefix copied unchanged.
            if (needsEncoding(codePoint, input, i, limit, encodeSet, alreadyEncoded, strict, plusIsSpace, asciiOnly)
                    || (codePoint == '+' && plusIsSpace)) {
                Buffer2 out = new Buffer2();
                out.writeUtf8(input.substring(pos, i));
                for (int j = i; j < limit; j += Character.charCount(codePoint)) {
                    codePoint = input.codePointAt(j);
                    // With alreadyEncoded set, tabs, line feeds, form feeds and carriage returns
                    // are dropped from the output rather than encoded.
                    if (alreadyEncoded && (codePoint == '\t' || codePoint == '\n' || codePoint == '\f' || codePoint == '\r')) {
                        continue;
                    }
                    if (codePoint == '+' && plusIsSpace) {
                        // A literal '+' becomes %2B so it is not later read as a space, except in
                        // already encoded input, where it is kept.
                        out.writeUtf8(alreadyEncoded ? "+" : "%2B");
                    } else if (needsEncoding(codePoint, input, j, limit, encodeSet, alreadyEncoded, strict, plusIsSpace, asciiOnly)) {
                        // Each byte of the code point in Utils.CHARSET becomes %XX with upper-case
                        // digits. The & 0xf masks undo sign extension, so byte 0xC3 (-61) gives
                        // high nibble 12, which is 'C', and low nibble 3.
                        byte[] bytes = new String(Character.toChars(codePoint)).getBytes(Utils.CHARSET);
                        for (byte b : bytes) {
                            out.writeByte('%');
                            out.writeByte(HEX_DIGITS[(b >> 4) & 0xf]);
                            out.writeByte(HEX_DIGITS[b & 0xf]);
                        }
                    } else {
                        out.writeUtf8(new String(Character.toChars(codePoint)));
                    }
                }
                return out.readUtf8(out.size);
            }
        }
        return input.substring(pos, limit);
    }

    private static boolean needsEncoding(int codePoint, String input, int i, int limit, String encodeSet,
                                         boolean alreadyEncoded, boolean strict, boolean plusIsSpace, boolean asciiOnly) {
        // Control characters below 0x20, DEL and, with asciiOnly, anything from 0x80 up always
        // need encoding; encodeSet is consulted only for ASCII.
        if (codePoint < 0x20 || codePoint == 0x7f || (codePoint >= 0x80 && asciiOnly)) return true;
        if (codePoint < 0x80 && encodeSet.indexOf(codePoint) != -1) return true;
        if (codePoint == '%') {
            // An already encoded '%' stays unless strict and it starts no valid escape.
            if (!alreadyEncoded) return true;
            return strict && !isPercentEncoded(input, i, limit);
        }
        return false;
    }

    private static boolean isPercentEncoded(String s, int pos, int limit) {
        // Both digits must sit before limit, so "%4" at the end or "%zz" is not an escape.
        return pos + 2 < limit && s.charAt(pos) == '%'
                && Character.digit(s.charAt(pos + 1), 16) != -1
                && Character.digit(s.charAt(pos + 2), 16) != -1;
    }

    @Override
    public boolean equals(Object other) {
        // Two URLs are equal only when their url text matches exactly, and the hash follows the
        // same text.
        return other instanceof ParsedUrl && ((ParsedUrl) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
