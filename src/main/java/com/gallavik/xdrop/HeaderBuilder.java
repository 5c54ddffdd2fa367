/*
 * Builds a per-request header map from header names to lists of StringHeader values. It starts
 * from a shared, unmodifiable default map, which holds a sanitized User-Agent taken from the
 * http.agent system property when that property is non-empty. Writes go through ensureMutable,
 * which copies the shared map before the first change. addHeader lets the first User-Agent replace
 * the default value instead of adding a second one.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeaderBuilder {
    public static final Map DEFAULT_HEADERS;
    public boolean copyOnWrite = true;
    public Map headers = DEFAULT_HEADERS;
    public boolean defaultUserAgent = true;

    /**
     * On the first write after copyOnWrite is set, copies the map and each value list, so
     * DEFAULT_HEADERS (which is unmodifiable) and any map already handed out stay untouched. Later
     * writes go straight to the private copy until copyOnWrite is set again.
     */
    public final void ensureMutable() {
        if (this.copyOnWrite) {
            this.copyOnWrite = false;
            final HashMap headers = new HashMap(this.headers.size());
            for (Map.Entry entrySet : (Set<Map.Entry>) this.headers.entrySet()) {
                final ArrayList list = new ArrayList((Collection) entrySet.getValue());
                headers.put(entrySet.getKey(), list);
            }
            this.headers = headers;
        }
    }

    public final void addHeader(final String s, final String s2) {
        final StringHeader e = new StringHeader(s2);
        // While the default agent is still in place, a User-Agent name in any letter case clears
        // the stored list and keeps only the new value. Once defaultUserAgent is false, User-Agent
        // values append like any other header.
        if (this.defaultUserAgent && "User-Agent".equalsIgnoreCase(s)) {
            this.ensureMutable();
            List<StringHeader> list;
            if ((list = ((List) this.headers.get(s))) == null) {
                list = new ArrayList<StringHeader>();
                this.headers.put(s, list);
            }
            list.clear();
            list.add(e);
            if (this.defaultUserAgent && "User-Agent".equalsIgnoreCase(s)) {
                this.defaultUserAgent = false;
            }
        } else {
            this.ensureMutable();
            List<StringHeader> list2;
            if ((list2 = ((List) this.headers.get(s))) == null) {
                list2 = new ArrayList<StringHeader>();
                this.headers.put(s, list2);
            }
            list2.add(e);
        }
    }

    static {
        String property = System.getProperty("http.agent");

        // replace control and non-ASCII characters, which are not allowed in header values
        if (!TextUtils.isEmpty(property)) {
            final int length = property.length();
            final StringBuilder sb = new StringBuilder(property.length());
            for (int i = 0; i < length; ++i) {
                final char char1 = property.charAt(i);
                if ((char1 > '\u001f' || char1 == '\t') && char1 < '\u007f') {
                    sb.append(char1);
                } else {
                    sb.append('?');
                }
            }
            property = sb.toString();
        }
        final HashMap hashMap = new HashMap(2);

        // An empty or missing property leaves the default map empty, so no User-Agent appears
        // unless addHeader supplies one.
        if (!TextUtils.isEmpty(property)) {
            hashMap.put("User-Agent", Collections.singletonList(new StringHeader(property)));
        }
        DEFAULT_HEADERS = Collections.unmodifiableMap(hashMap);
    }
}
