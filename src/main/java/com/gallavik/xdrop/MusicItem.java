package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem extends FileItem {
    public MusicItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public MusicItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
