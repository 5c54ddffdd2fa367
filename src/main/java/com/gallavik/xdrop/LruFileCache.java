package com.gallavik.xdrop;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * The image loader's disk cache kept in a directory, limited to maxSize bytes: each key is stored
 * under the SHA-256 of its digest bytes in a {@link DiskCache} journal, oldest entries going first.
 */
public final class LruFileCache implements FileCache {
    private static final String TAG = "LruFileCache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    public final File directory;
    public final long maxSize;
    private DiskCache diskCache;

    public LruFileCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    private synchronized DiskCache getCache() throws IOException {
        if (diskCache == null) {
            diskCache = DiskCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        }
        return diskCache;
    }

    /** Hex SHA-256 of the key's digest bytes: the name of its entry. */
    public static String safeKey(CacheKey2 key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            key.updateDigest(md);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public File getFile(CacheKey2 key) {
        try {
            CacheEntry entry = getCache().get(safeKey(key));
            return entry != null ? entry.cleanFiles[0] : null;
        } catch (IOException e) {
            Log.w(TAG, "Unable to get from disk cache", e);
            return null;
        }
    }

    /**
     * Opens an edit of key's entry and publishes it if its file was written (by the writer or
     * anything holding the dirty file), otherwise drops the edit. An entry already present is kept.
     */
    @Override
    public void load(CacheKey2 key, ButtonListeners writer) {
        String name = safeKey(key);
        try {
            DiskCache cache = getCache();
            if (cache.get(name) != null) {
                return;
            }
            QrCodeDetector editor = cache.edit(name);
            if (editor == null) {
                return;
            }
            File file = editor.getDirtyFile();
            DiskCache.completeEdit(cache, editor, file.exists() && file.length() > 0);
        } catch (IOException e) {
            Log.w(TAG, "Unable to put to disk cache", e);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getCache().delete();
        } catch (IOException e) {
            Log.w(TAG, "Unable to clear disk cache", e);
        } finally {
            diskCache = null;
        }
    }
}
