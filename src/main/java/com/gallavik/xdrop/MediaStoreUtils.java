/*
 * Registers files on external storage with Android's MediaStore. scanMediaFile walks a file or a
 * directory tree. For each file hidden by a .nomedia folder, it first inserts a MediaStore row
 * through insertMediaFile, then asks MediaScannerConnection to scan the path. insertMediaFile
 * picks the image, video or audio table from the MIME type prefix, and inserts only when
 * existsInMediaStore finds no row with the same _data path. nomediaDirs and checkedDirs are static
 * caches shared by every call; nothing in this class removes entries from them.
 */
package com.gallavik.xdrop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class MediaStoreUtils {
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Absolute paths of folders found to contain a .nomedia file.
     */
    public static final ArrayList nomediaDirs = new ArrayList();
    /**
     * Absolute paths of folders already checked and found to have no .nomedia file, so later
     * upward walks stop there.
     */
    public static final HashSet checkedDirs = new HashSet();

    public static void insertAudio(Context context, File file, String mimeType) {
        ContentValues values = new ContentValues(7);
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        // MediaStore date_modified is in seconds, hence the division; datetaken in the other
        // inserts is in milliseconds.
        values.put("date_modified", System.currentTimeMillis() / 1000);
        values.put("mime_type", mimeType);
        // Duration is stored as 0 rather than read from the file.
        values.put("duration", 0);
        values.put("_data", file.getAbsolutePath());
        values.put("is_music", true);
        context.getContentResolver().insert(AUDIO_URI, values);
    }

    public static void insertImage(Context context, File file, String mimeType) {
        ContentValues values = new ContentValues(6);
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("datetaken", System.currentTimeMillis());
        values.put("mime_type", mimeType);
        values.put("orientation", 0);
        values.put("_data", file.getAbsolutePath());
        context.getContentResolver().insert(IMAGE_URI, values);
    }

    public static void insertVideo(Context context, File file, String mimeType) {
        ContentValues values = new ContentValues(6);
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("datetaken", System.currentTimeMillis());
        values.put("mime_type", mimeType);
        values.put("duration", 0);
        values.put("_data", file.getAbsolutePath());
        context.getContentResolver().insert(VIDEO_URI, values);
    }

    public static void insertMediaFile(Context context, File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // Recurses into each child. A directory that cannot be listed (listFiles returns null) or
        // an empty one adds nothing.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            if (files.length == 0) {
                return;
            }
            for (final File f : files) {
                insertMediaFile(context, f);
            }
        } else if (file.exists()) {
            // Only the first matching type prefix is considered; if that row already exists,
            // nothing is inserted. Query or insert failures are swallowed for each file
            // separately.
            final String mimeType = ContentTypeResolver.getMimeType(file.getName());
            try {
                if (mimeType.startsWith("image") && !existsInMediaStore(context, MediaStoreUtils.IMAGE_URI, file.getAbsolutePath())) {
                    insertImage(context, file, mimeType);
                } else if (mimeType.startsWith("video") && !existsInMediaStore(context, MediaStoreUtils.VIDEO_URI, file.getAbsolutePath())) {
                    insertVideo(context, file, mimeType);
                } else if (mimeType.startsWith("audio") && !existsInMediaStore(context, MediaStoreUtils.AUDIO_URI, file.getAbsolutePath())) {
                    insertAudio(context, file, mimeType);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean existsInMediaStore(Context context, Uri uri, String absolutePath) {
        String selection = "_data = ?";
        String[] selectionArgs = new String[]{absolutePath};

        // Matches rows whose _data column equals the absolute path exactly; a null cursor counts
        // as not found.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            AndroidUtils.closeCursorQuietly(cursor);
            return true;
        } else {
            AndroidUtils.closeCursorQuietly(cursor);
            return false;
        }
    }

    public static void scanMediaFile(final Context context, final File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            if (files.length == 0) {
                return;
            }
            for (final File f : files) {
                scanMediaFile(context, f);
            }
            // Directories themselves are not passed to the media scanner; only the files inside
            // them are.
            return;
        } else if (file.exists()) {
            File parentFile = file;
            boolean nomediaDir = false;
            Iterator nomediaDirsIterator = nomediaDirs.iterator();

            while (nomediaDirsIterator.hasNext()) {
                final String absolutePath = (String) nomediaDirsIterator.next();
                // Any file whose absolute path lies under a cached .nomedia folder path counts as
                // hidden, without walking its parents.
                if (file.getAbsolutePath().startsWith(absolutePath + File.separator)) {
                    nomediaDir = true;
                    break;
                }
            }
            // The cache check must come before this walk. Folders below a .nomedia folder were
            // added to checkedDirs on the walk that found it, so a later walk would stop at them
            // without ever reaching the hidden parent.
            if (!nomediaDir) {
                // Walks up one parent at a time. It stops at the first folder already in
                // checkedDirs, at the first folder holding .nomedia, or at the root.
                while ((parentFile = parentFile.getParentFile()) != null) {
                    final String absolutePath2 = parentFile.getAbsolutePath();
                    if (checkedDirs.contains(absolutePath2)) {
                        break;
                    }
                    if (new File(parentFile.getAbsolutePath(), ".nomedia").exists()) {
                        nomediaDirs.add(parentFile.getAbsolutePath());
                        nomediaDir = true;
                        break;
                    }
                    checkedDirs.add(parentFile.getAbsolutePath());
                }
            }
            // the media scanner skips folders with a .nomedia file, so such files are inserted directly
            if (nomediaDir) {
                insertMediaFile(context, file);
            }
        }
        // Each existing file reaches the scanner with its MIME type, whether or not it was hidden;
        // scanner errors are swallowed.
        final String[] mimeType = {ContentTypeResolver.getMimeType(file.getName())};
        try {
            final String absolutePath3 = file.getAbsolutePath();
            MediaScannerConnection.scanFile(context, new String[]{absolutePath3}, mimeType, null);
        } catch (Exception ignored) {
        }
    }

}
