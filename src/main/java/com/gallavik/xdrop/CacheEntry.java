package com.gallavik.xdrop;

import java.io.File;

/**
 * One key of the disk cache: its value files (clean ones readable, dirty ones being written),
 * their lengths, and the editor writing it now, if any.
 */
public final class CacheEntry {
    public final String key;
    public final long[] lengths;
    public final File[] cleanFiles;
    public final File[] dirtyFiles;
    /** True once the entry has been published at least once. */
    public boolean readable;
    /** The edit in progress, or null. */
    public QrCodeDetector currentEditor;
    /** Sequence number of the last commit. */
    public long sequenceNumber;

    public CacheEntry(DiskCache cache, String key) {
        this.key = key;
        this.lengths = new long[cache.valueCount];
        this.cleanFiles = new File[cache.valueCount];
        this.dirtyFiles = new File[cache.valueCount];
        for (int i = 0; i < cache.valueCount; i++) {
            cleanFiles[i] = new File(cache.directory, key + "." + i);
            dirtyFiles[i] = new File(cache.directory, key + "." + i + ".tmp");
        }
    }

    public String getLengths() {
        StringBuilder sb = new StringBuilder();
        for (long length : lengths) {
            sb.append(' ').append(length);
        }
        return sb.toString();
    }

    /** Reads lengths from a journal line's fields; false when they do not fit. */
    public boolean setLengths(String[] strings) {
        if (strings.length != lengths.length) {
            return false;
        }
        try {
            for (int i = 0; i < strings.length; i++) {
                lengths[i] = Long.parseLong(strings[i]);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
