/*
 * Pairs a name with its own HashMap, created empty with String key and value types.
 */
package com.gallavik.xdrop;

import java.util.HashMap;
import java.util.Map;

public final class NamedMap {
    public final Map entries;
    public final String name;

    public NamedMap(String name) {
        this.entries = new HashMap<String, String>();
        this.name = name;
    }
}
