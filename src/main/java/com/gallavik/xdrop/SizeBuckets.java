package com.gallavik.xdrop;

import android.util.SparseArray;

/**
 * Bucket labels for the statistics events: a measured value (duration, speed, size, count) is
 * reported as the range of fixed bounds it falls in, e.g. "&gt;10, &lt;=20", never as the exact value.
 */
public final class SizeBuckets {
    /** File-size bounds in MB; labels holds the label of each range under its upper bound. */
    public static final int[] bounds = {0, 1, 5, 10, 50, 100, 500, 1024, 2048, 4096, Integer.MAX_VALUE};
    public static final SparseArray labels = new SparseArray();
    /** Transfer durations in seconds. */
    public static final float[] durationPattern = {5, 10, 20, 30, 60, 120, 300, 600, 1800};
    /** File counts. */
    public static final int[] countBuckets = {1, 2, 3, 4, 5, 10, 20, 50, 100, 200, 500, 1000};
    /** Average speeds in bytes per second. */
    public static final long[] speedBounds = {
            102400L, 512000L, 1048576L, 2097152L, 5242880L, 10485760L, 20971520L, 52428800L};

    static {
        for (int i = 1; i < bounds.length; i++) {
            labels.put(bounds[i], i == bounds.length - 1
                    ? ">=" + bounds[i - 1] + "MB" : bounds[i - 1] + "-" + bounds[i] + "MB");
        }
    }

    private SizeBuckets() {
    }

    private static String number(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The range of thresholds value falls in: "&lt;=t0", "&gt;a, &lt;=b" or "&gt;last". */
    public static String bucketLabel(float value, float[] thresholds) {
        if (thresholds == null || thresholds.length == 0) {
            return number(value);
        }
        if (value <= thresholds[0]) {
            return "<=" + number(thresholds[0]);
        }
        for (int i = 1; i < thresholds.length; i++) {
            if (value <= thresholds[i]) {
                return ">" + number(thresholds[i - 1]) + ", <=" + number(thresholds[i]);
            }
        }
        return ">" + number(thresholds[thresholds.length - 1]);
    }

    /** A duration in seconds against the given bounds. */
    public static String formatDuration(float seconds, float[] pattern) {
        return bucketLabel(seconds, pattern);
    }

    /** A rate in bytes per second against byte bounds, labelled in KB/s. */
    public static String rateBucket(float bytesPerSecond, long[] byteBounds) {
        if (byteBounds == null || byteBounds.length == 0) {
            return (long) (bytesPerSecond / 1024) + "KB/s";
        }
        if (bytesPerSecond <= byteBounds[0]) {
            return "<=" + byteBounds[0] / 1024 + "KB/s";
        }
        for (int i = 1; i < byteBounds.length; i++) {
            if (bytesPerSecond <= byteBounds[i]) {
                return ">" + byteBounds[i - 1] / 1024 + "KB/s, <=" + byteBounds[i] / 1024 + "KB/s";
            }
        }
        return ">" + byteBounds[byteBounds.length - 1] / 1024 + "KB/s";
    }

    /** An average speed (bytes per second) as its bucket. */
    public static String speedLabel(long bytesPerSecond) {
        return rateBucket(bytesPerSecond, speedBounds);
    }

    /** A byte size as the label of its MB range. */
    public static String sizeLabel(long bytes) {
        long mb = bytes / (1024 * 1024);
        for (int i = 1; i < bounds.length; i++) {
            if (mb >= bounds[i - 1] && mb < bounds[i]) {
                return (String) labels.get(bounds[i]);
            }
        }
        return (String) labels.get(bounds[bounds.length - 1]);
    }

    /** A byte size as the label of its MB range. */
    public static String format(long bytes) {
        return sizeLabel(bytes);
    }

    public static String countLabel(int count) {
        return String.valueOf(count);
    }
}
