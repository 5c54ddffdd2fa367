package com.gallavik.xdrop;

import android.database.Cursor;
import android.net.Uri;

/**
 * Finds the MediaStore thumbnail rows of a media item (by the last segment of its uri), whose
 * "_data" column names the thumbnail file.
 */
public interface VideoThumbnailSource {
    Cursor query(Uri uri);
}
