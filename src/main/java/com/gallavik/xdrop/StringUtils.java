package com.gallavik.xdrop;

/**
 * String joining helpers and the ordinal helpers for states kept as ints: a state value v
 * stands for ordinal v - 1 (0 means no state), as the compiled code stores its enums.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    /** prefix followed by the number, e.g. ("App Version: ", 12) gives "App Version: 12". */
    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    public static String join(String prefix, String value) {
        return prefix + value;
    }

    /** The alphanumeric pieces of text joined by sep, e.g. (".", "1_2_3") gives "1.2.3". */
    public static String joinWith(String sep, String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : text.split("[^0-9A-Za-z]+")) {
            if (part.length() == 0) continue;
            if (sb.length() > 0) sb.append(sep);
            sb.append(part);
        }
        return sb.toString();
    }

    /** Ordinal of a stored state value; 0 (no state) gives -1. */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toMode(int value) {
        return ordinal(value);
    }

    public static int getMode(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static boolean equalsOrdinal(int a, int b) {
        return a == b;
    }

    /** Rejects an element that can't be of the expected type. */
    public static void reject(Object o) {
        throw new ClassCastException(o == null ? "null" : o.getClass().getName());
    }

    public static void checkCast(Object o) {
        reject(o);
    }
}
