package com.gallavik.xdrop;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An incoming HTTP request as the transfer server read it: request line (method, path, version
 * such as "1.1"), the scheme it came over ("http" or "https") and its headers, looked up without
 * regard to case.
 */
public final class HttpRequest {
    public String method;
    public String path;
    public String version = "1.1";
    public String scheme;
    public final Map<String, String> headers = new LinkedHashMap<>();

    /** Parses a request line such as "GET /items HTTP/1.1"; false if it is not one. */
    public final boolean parseRequestLine(String line) {
        if (line == null) return false;
        String[] parts = line.trim().split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/")) return false;
        method = parts[0];
        path = parts[1];
        version = parts[2].substring(5);
        return true;
    }

    /** Adds a "Name: value" header line; lines without a colon are ignored. */
    public final void addHeaderLine(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0) return;
        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
    }

    public final String header(String name) {
        return name == null ? null : headers.get(name.toLowerCase(Locale.US));
    }
}
