package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/** An app item as the app list and transfer code see it; all fields live in AppItem2. */
public class AppInfo extends AppItem2 {
    public AppInfo(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AppInfo(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
