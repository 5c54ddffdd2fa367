package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/** A container of content items and child containers. */
public class ItemContainer extends AppGroup {
    public ItemContainer(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public ItemContainer(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
