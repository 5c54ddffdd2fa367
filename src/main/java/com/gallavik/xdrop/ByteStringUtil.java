package com.gallavik.xdrop;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** Constants and small helpers of the HTTP client. */
public final class ByteStringUtil {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final ResponseBody EMPTY_BODY = new ResponseBody(null, 0L, new Buffer2());
    public static final String USER_AGENT = "okhttp/3.12";
    /** Matches a dotted IPv4 address or a bracket-free IPv6 literal. */
    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private ByteStringUtil() {
    }

    /** Converts a timeout to whole milliseconds, rejecting negative, too large or rounded-to-0 values. */
    public static int timeout(long duration, TimeUnit unit) {
        if (duration < 0) throw new IllegalArgumentException("timeout < 0");
        if (unit == null) throw new NullPointerException("unit == null");
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException("timeout too large.");
        if (millis == 0 && duration > 0) throw new IllegalArgumentException("timeout too small.");
        return (int) millis;
    }

    public static void closeQuietly(Socket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** The Content-Length value, or -1 when absent or not a number. */
    public static long contentLength(HeaderChecks headers) {
        String value = headers.get("Content-Length");
        if (value == null) return -1;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The Host header for url: the port is left out when it is the scheme's default. */
    public static String hostHeader(ParsedUrl url) {
        String host = url.host.contains(":") ? "[" + url.host + "]" : url.host;
        return url.port != ParsedUrl.defaultPort(url.scheme) ? host + ":" + url.port : host;
    }

    /**
     * Reads source to its end within timeout so its connection can be reused. Returns false if
     * that failed or took too long.
     */
    public static boolean discard(Source source, int timeout, TimeUnit unit) {
        long now = System.nanoTime();
        Timeout sourceTimeout = source.timeout();
        long originalDuration = sourceTimeout.hasDeadline() ? sourceTimeout.deadlineNanoTime() - now : Long.MAX_VALUE;
        sourceTimeout.deadlineNanoTime(now + Math.min(originalDuration, unit.toNanos(timeout)));
        try {
            Buffer2 skipBuffer = new Buffer2();
            while (source.read2(skipBuffer, 8192) != -1) {
                skipBuffer.clear();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (originalDuration == Long.MAX_VALUE) {
                sourceTimeout.clearDeadline();
            } else {
                sourceTimeout.deadlineNanoTime(now + originalDuration);
            }
        }
    }
}
