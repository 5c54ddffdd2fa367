/*
 * Turns a map of header names to StringHeader lists into a plain name-to-value map. The source map
 * is wrapped unmodifiable, and getHeaders builds the combined map once, on first use. Equality and
 * hash come from the source map only.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Headers built from a HeaderBuilder map (name to list of StringHeader); values of one name are
 * joined with commas, empty values dropped.
 */
public final class RequestHeaders implements UrlHeaders {
    public final Map headers;
    /**
     * Null until the first getHeaders; volatile so the double-checked build is seen whole by other
     * threads.
     */
    private volatile Map<String, String> combined;

    public RequestHeaders(Map headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        if (combined == null) {
            synchronized (this) {
                if (combined == null) {
                    HashMap<String, String> map = new HashMap<>();
                    for (Object o : headers.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        StringBuilder sb = new StringBuilder();
                        for (Object h : (List) entry.getValue()) {
                            String v = ((StringHeader) h).buildHeader();
                            // Empty or null values are skipped with no comma added, so values "a",
                            // "", "b" give "a,b".
                            if (!TextUtils.isEmpty(v)) {
                                if (sb.length() > 0) {
                                    sb.append(',');
                                }
                                sb.append(v);
                            }
                        }
                        // A name whose values are all empty is left out of the map.
                        if (sb.length() > 0) {
                            map.put((String) entry.getKey(), sb.toString());
                        }
                    }
                    combined = Collections.unmodifiableMap(map);
                }
            }
        }
        return combined;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestHeaders && headers.equals(((RequestHeaders) o).headers);
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }
}
