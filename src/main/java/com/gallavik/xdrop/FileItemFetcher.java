/*
 * Fetches the source of a FileItem's thumbnail synchronously inside submit. In bitmap mode it
 * takes a video frame, or otherwise the icon of an APK file or an installed package. In stream
 * mode it opens the cover embedded in a music file, or otherwise the file itself. needsBitmap
 * tells which types use bitmap mode. Success and failure are both reported to the callback. A
 * stream that was handed out is kept so that execute can close it afterwards.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches what a FileItem's thumbnail is made from. As a Bitmap: the icon of an app or APK, a
 * frame of a video. As an InputStream: the cover embedded in a music file, else the file itself.
 */
public final class FileItemFetcher implements TaskController {
    public final FileItem item;
    public final boolean asBitmap;
    private InputStream stream;

    public FileItemFetcher(FileItem item, boolean asBitmap) {
        this.item = item;
        this.asBitmap = asBitmap;
    }

    /** Types whose thumbnail is not in the file's bytes. */
    public static boolean needsBitmap(ContentType type) {
        // App, APK, game, video and movie thumbnails must be produced from the file rather than
        // read from its bytes.
        return type == ContentType.APP || type == ContentType.APK || type == ContentType.GAME
                || type == ContentType.VIDEO || type == ContentType.MOVIE;
    }

    @Override
    public void submit(Priority priority, ResultCallback2 callback) {
        try {
            // An exception thrown by onSuccess itself is also caught and reported through
            // onFailure.
            Object data = asBitmap ? loadBitmap() : openStream();
            callback.onSuccess(data);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    private InputStream openStream() throws IOException {
        String path = item.path;
        if (item.type == ContentType.MUSIC) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] art = retriever.getEmbeddedPicture();
                if (art == null) {
                    // A song without embedded art fails instead of falling back to the file's
                    // bytes.
                    throw new IOException("No cover in " + path);
                }
                // The cover is copied to a byte array, so the retriever can be released before the
                // stream is read.
                stream = new ByteArrayInputStream(art);
            } catch (RuntimeException e) {
                // A RuntimeException such as the IllegalArgumentException from setDataSource on an
                // unreadable file is wrapped, so callers see one failure type.
                throw new IOException(e);
            } finally {
                retriever.release();
            }
        } else {
            stream = new FileInputStream(new File(path));
        }
        return stream;
    }

    private Bitmap loadBitmap() throws IOException {
        String path = item.path;
        if (item.type == ContentType.VIDEO || item.type == ContentType.MOVIE) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // A negative time asks the retriever for a representative frame rather than one at
                // a given position.
                Bitmap frame = retriever.getFrameAtTime(-1);
                if (frame == null) {
                    throw new IOException("No frame in " + path);
                }
                return frame;
            } catch (RuntimeException e) {
                throw new IOException(e);
            } finally {
                retriever.release();
            }
        }
        Context context = AppContext.instance;
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        // A path that is a regular file is read as an APK archive; any other path is treated as an
        // installed package name.
        if (new File(path).isFile()) {
            icon = LoadEngine.apkIcon(pm, path);
        } else {
            try {
                icon = pm.getApplicationIcon(path);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException(e);
            }
        }
        // A BitmapDrawable's own bitmap is returned without copying; other drawables, such as
        // adaptive icons, are drawn into a new bitmap.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // The intrinsic size is -1 for a drawable that has none, and createBitmap rejects sizes
        // below 1, so -1 becomes a 1 by 1 bitmap.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Closes the stream handed out, if any. */
    @Override
    public void execute() {
        // Only the stream is closed here; returned bitmaps are left to the caller.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    /**
     * There is nothing to cancel, because all the work finishes inside submit.
     */
    @Override
    public void cancel() {
    }

    @Override
    public Class getTaskClass() {
        // This matches what submit delivers in each mode.
        return asBitmap ? Bitmap.class : InputStream.class;
    }

    /** Local data. */
    @Override
    public int getPriority() {
        return 1;
    }
}
