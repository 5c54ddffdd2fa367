/*
 * Wraps a map from name to a List of StringHeader in a read-only view and derives, on the first
 * getValues call, a map from name to one string. The derived map is built once under the instance
 * lock and then reused. equals and hashCode use only the raw headers.
 */
package com.gallavik.xdrop;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers kept as name to list of StringHeader; the name to value map, values joined with
 * ',', is built on first use.
 */
public final class HeaderMap implements ConfigProvider {
    /**
     * A read-only view over the caller's map, so the caller's later changes show here, but not in
     * a combined map already built.
     */
    public final Map headers;
    /**
     * volatile so another thread never sees a half-built map through the unlocked first check.
     */
    private volatile Map<String, String> combinedHeaders;

    public HeaderMap(Map headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public Map getValues() {
        // Checked again inside the lock so two threads racing here build the map only once.
        if (combinedHeaders == null) {
            synchronized (this) {
                if (combinedHeaders == null) {
                    combinedHeaders = Collections.unmodifiableMap(generateHeaders());
                }
            }
        }
        return combinedHeaders;
    }

    private Map<String, String> generateHeaders() {
        Map<String, String> combined = new HashMap<String, String>();
        for (Object o : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            StringBuilder sb = new StringBuilder();
            List values = (List) entry.getValue();
            for (int i = 0; i < values.size(); i++) {
                // buildHeader renders each entry; null or empty results are skipped so no stray
                // commas appear, e.g. "a", "", "b" gives "a,b".
                String value = ((StringHeader) values.get(i)).buildHeader();
                if (value == null || value.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(value);
            }
            // A name whose values all render empty is left out entirely rather than mapped to "".
            if (sb.length() > 0) {
                combined.put((String) entry.getKey(), sb.toString());
            }
        }
        return combined;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderMap && headers.equals(((HeaderMap) o).headers);
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }

    @Override
    public String toString() {
        return "HeaderMap{headers=" + headers + '}';
    }
}
