/*
 * Keeps header fields as one flat String array, with each name at an even slot and its value in
 * the next slot, copied once from a HeaderChecksBuilder's list. Lookups scan from the end, so the
 * last of repeated names wins. To edit, newBuilder copies the array into a fresh builder and build
 * makes a new instance. The static checkName and checkValue are the checks the builder's set
 * applies before storing a pair.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Immutable list of HTTP header fields in their received order. Names match case-insensitively;
 * a name may repeat.
 */
public final class HeaderChecks {
    public final String[] namesAndValues;

    public HeaderChecks(HeaderChecksBuilder builder) {
        ArrayList list = builder.namesAndValues;
        // toArray fills a new array, so later edits to the builder do not change this instance.
        this.namesAndValues = (String[]) list.toArray(new String[list.size()]);
    }

    /** The last value for name, or null. */
    public String get(String name) {
        // Starts at the last name and steps over values only, e.g. ["A","1","a","2"] with get("A")
        // hits slot 2 first and returns "2"; on an empty array the loop starts at -2 and falls
        // through to null.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) return namesAndValues[i + 1];
        }
        return null;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        // index counts pairs, so index 1 reads slot 2; past the end this throws
        // ArrayIndexOutOfBoundsException.
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public HeaderChecksBuilder newBuilder() {
        HeaderChecksBuilder result = new HeaderChecksBuilder();
        result.namesAndValues.addAll(Arrays.asList(namesAndValues));
        return result;
    }

    /** Rejects an empty name or one with characters outside printable ASCII. */
    public static void checkName(String name) {
        if (name == null) throw new NullPointerException("name == null");
        if (name.isEmpty()) throw new IllegalArgumentException("name is empty");
        for (int i = 0, length = name.length(); i < length; i++) {
            char c = name.charAt(i);
            // Space and everything below it, plus DEL and above, are refused, so "Content Type"
            // fails at index 7 with 0x20.
            if (c <= '\u0020' || c >= '\u007f') {
                throw new IllegalArgumentException(String.format(
                        "Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
            }
        }
    }

    /** Rejects control characters (other than tab) and non-ASCII in a value. */
    public static void checkValue(String value, String name) {
        if (value == null) throw new NullPointerException("value for name " + name + " == null");
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            // Unlike names, values may hold spaces and tabs; other control characters and
            // non-ASCII throw.
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                throw new IllegalArgumentException(String.format(
                        "Unexpected char %#04x at %d in %s value: %s", (int) c, i, name, value));
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // Compares slot by slot with case and order, so "Host" and "host" differ here even though
        // get treats them alike.
        return other instanceof HeaderChecks && Arrays.equals(((HeaderChecks) other).namesAndValues, namesAndValues);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(namesAndValues);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0, size = size(); i < size; i++) {
            result.append(name(i)).append(": ").append(value(i)).append("\n");
        }
        return result.toString();
    }
}
