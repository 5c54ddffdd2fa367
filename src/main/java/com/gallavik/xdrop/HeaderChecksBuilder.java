package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * Mutable header list as alternating names and values. The lenient adds take what a server sent
 * without checking it.
 */
public class HeaderChecksBuilder {
    public final ArrayList namesAndValues = new ArrayList(20);

    /** Adds a raw "name: value" line; a line starting with ':' keeps an empty name. */
    public HeaderChecksBuilder addLenient(String line) {
        int index = line.indexOf(':', 1);
        if (index != -1) {
            return addLenient(line.substring(0, index), line.substring(index + 1));
        } else if (line.startsWith(":")) {
            return addLenient("", line.substring(1));
        } else {
            return addLenient("", line);
        }
    }

    public HeaderChecksBuilder addLenient(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value.trim());
        return this;
    }

    public HeaderChecksBuilder removeAll(String name) {
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            if (name.equalsIgnoreCase((String) namesAndValues.get(i))) {
                namesAndValues.remove(i);
                namesAndValues.remove(i);
                i -= 2;
            }
        }
        return this;
    }

    /** Replaces every value of name with value. */
    public HeaderChecksBuilder set(String name, String value) {
        HeaderChecks.checkName(name);
        HeaderChecks.checkValue(value, name);
        removeAll(name);
        addLenient(name, value);
        return this;
    }

    public String get(String name) {
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase((String) namesAndValues.get(i))) return (String) namesAndValues.get(i + 1);
        }
        return null;
    }

    public HeaderChecks build() {
        return new HeaderChecks(this);
    }
}
