package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/** An app package (installed app or APK file) offered for sharing. */
public class AppItem2 extends FileItem {
    public AppItem2(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AppItem2(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
