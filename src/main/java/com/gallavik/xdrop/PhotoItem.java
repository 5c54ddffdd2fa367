/*
 * Adds album, capture time and orientation to FileItem, read from params under underscored keys
 * and carried through JSON under joined keys. Each override runs FileItem's version first, and
 * missing values fall back to -1, empty, 0 and 0.
 */
package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo: its album (bucket id, -1 when unknown, and name), when it was taken (ms, 0 when
 * unknown) and its EXIF orientation in degrees.
 */
public class PhotoItem extends FileItem {
    public int albumId;
    public String albumName;
    public long takenTime;
    public int orientation;

    public PhotoItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public PhotoItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }

    @Override
    public void loadFrom(ErrorReporter params) {
        super.loadFrom(params);
        this.albumId = params.getInt("album_id", -1);
        this.albumName = params.getString("album_name", "");
        this.takenTime = params.getLong("date_taken", 0L);
        this.orientation = params.getInt("orientation", 0);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        this.albumId = json.optInt("albumid", -1);
        this.albumName = json.optString("albumname", "");
        this.takenTime = json.optLong("datetaken", 0L);
        this.orientation = json.optInt("orientation", 0);
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        // An unknown album is left out of the JSON, and readJson turns the missing key back into
        // -1, so the value survives a round trip.
        if (albumId != -1) {
            json.put("albumid", albumId);
        }
        json.put("albumname", albumName);
        json.put("datetaken", takenTime);
        json.put("orientation", orientation);
    }
}
