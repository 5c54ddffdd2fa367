package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;

/** Helpers of the HTTP file download. */
public final class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * The start and full length of a "Content-Range: bytes start-end/total" header. A "*" total
     * gives start plus contentLength; a missing or malformed header gives null.
     */
    public static Pair<Long, Long> parseContentRange(String header, long contentLength) {
        if (TextUtils.isEmpty(header)) {
            return null;
        }
        String value = header.trim();
        if (value.startsWith("bytes")) {
            value = value.substring(5).trim();
        }
        int dash = value.indexOf('-');
        int slash = value.indexOf('/');
        if (dash <= 0 || slash <= dash) {
            return null;
        }
        try {
            long start = Long.parseLong(value.substring(0, dash).trim());
            String total = value.substring(slash + 1).trim();
            long length = "*".equals(total) ? start + contentLength : Long.parseLong(total);
            return new Pair<>(start, length);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A target file could not be opened: makes the missing parent folder so a retry can succeed,
     * and logs why it failed.
     */
    public static void handleFileNotFound(Context context, StorageFile file, FileNotFoundException e) {
        File local = file.getFile();
        if (local != null) {
            File parent = local.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        Log.w("DownloadHelper", "can not open " + file.getPath() + ": " + e.getMessage());
    }
}
