package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItem extends FileItem {
    public PhotoItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public PhotoItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
