package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends FileItem {
    public AppInfo(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AppInfo(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
