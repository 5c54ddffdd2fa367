package com.gallavik.xdrop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the item a received file came as from the history store (the item table that the transfer
 * writes): the latest received record with the file's path, rebuilt from its stored details.
 */
public final class RecordLoader {
    private RecordLoader() {
    }

    /** The received item stored for path, or null when the store has none. */
    public static ContentItem load(String path, SQLiteDatabase database) throws ContentLoadException {
        if (TextUtils.isEmpty(path) || database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("item", new String[]{"content_type", "data"}, "path = ? AND direction = ?",
                    new String[]{path, String.valueOf(TransferDirection.RECEIVE.code)}, null, null, "_id DESC", "1");
            if (!cursor.moveToFirst() || cursor.isNull(1)) {
                return null;
            }
            ContentType type = ContentType.fromName(cursor.getString(0));
            if (type == null) {
                type = ContentType.FILE;
            }
            JSONObject json = new JSONObject(cursor.getString(1));
            FileItem item = type == ContentType.APP ? new AppItem(json) : new FileItem(type, json);
            // The record names the file where it was received; it is shown where it is now.
            item.setPath(path);
            return item;
        } catch (JSONException e) {
            throw new ContentLoadException("bad stored item for " + path, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
