package com.gallavik.xdrop;

/**
 * Helpers for modes kept as ints: a mode value is its position plus one and 0 stands for none, so
 * ordinal(1) is 0. Also small string joins and argument checks.
 */
public final class ModeUtils {
    /** MainService job types, in value order 1, 2, 3. */
    private static final String[] JOB_TYPES = {"Notification", "LOCAL_MEDIA", "AD"};

    private ModeUtils() {
    }

    /** The position of a mode value (value - 1); 0 (no mode) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("mode is null");
        }
        return value - 1;
    }

    public static int ordinal(Enum value) {
        return value.ordinal();
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static int toIndex(Enum value) {
        return value.ordinal();
    }

    public static int toDeviceType(int value) {
        return ordinal(value);
    }

    public static boolean isSame(int a, int b) {
        return a == b;
    }

    /** The job value (1 "Notification", 2 "LOCAL_MEDIA", 3 "AD") of a JobType extra. */
    public static int parseJobType(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        for (int i = 0; i < JOB_TYPES.length; i++) {
            if (JOB_TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No job type " + name);
    }

    /** The handler index of a job value: 0 notification, 1 local media, 2 ad config. */
    public static int resolveMode(int jobType) {
        return ordinal(jobType);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** The cache key of a pair of ids. */
    public static String join(String a, String b) {
        return a + ":" + b;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** Checks an entry taken from a listener list; a null entry throws NullPointerException. */
    public static Object check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static Object logValue(Object value) {
        return check(value);
    }

    public static Object castListener(Object value) {
        return check(value);
    }
}
