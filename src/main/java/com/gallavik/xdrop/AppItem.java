package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem extends ItemContainer {
    public AppItem(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AppItem(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
