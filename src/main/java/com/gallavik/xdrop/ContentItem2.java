package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every selectable piece of content (single files and containers). Holds the content type
 * (readable as type or category), an id and a display name, and reads/writes them as JSON.
 */
public abstract class ContentItem2 {
    public final ContentType type;
    public final ContentType category;
    public String id;
    public String name;

    public ContentItem2(ContentType type, ErrorReporter params) {
        this.type = type;
        this.category = type;
        loadFrom(params);
    }

    public ContentItem2(ContentType type, JSONObject json) throws JSONException {
        this.type = type;
        this.category = type;
        readJson(json);
    }

    /** Fills the fields from a property map (ErrorReporter kind 5). */
    public void loadFrom(ErrorReporter params) {
        this.id = params.getString("id", "");
        this.name = params.getString("name", "");
    }

    public void readJson(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.optString("name", "");
    }

    public void writeJson(JSONObject json) throws JSONException {
        json.put("type", type.value);
        json.put("id", id);
        json.put("name", name);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        writeJson(json);
        return json;
    }
}
