package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem2 extends FileItem {
    public AppItem2(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AppItem2(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
