package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/** A folder of the file system shown as a container. */
public class AlbumNode extends ItemContainer {
    public AlbumNode(ContentType type, ErrorReporter params) {
        super(type, params);
    }

    public AlbumNode(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }
}
