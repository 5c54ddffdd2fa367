package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One piece of content backed by a file (a photo, a song, a video, an app package, a file).
 */
public class FileItem extends ContentItem2 {
    public FileItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public FileItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
