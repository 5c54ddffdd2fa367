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

    public final String header(String name) {
        return name == null ? null : headers.get(name.toLowerCase(Locale.US));
    }
}
