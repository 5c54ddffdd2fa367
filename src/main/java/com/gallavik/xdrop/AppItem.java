package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/** The concrete app item: create app items as AppItem so they are also AppInfo and AppItem2. */
public class AppItem extends AppInfo {
    public AppItem(ErrorReporter params) {
        super(ContentType.APP, params);
    }

    public AppItem(JSONObject json) throws JSONException {
        super(ContentType.APP, json);
    }
}
