package com.gallavik.xdrop;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every selectable piece of content (single files and containers). Holds the content type
 * (also readable as category, contentType and cacheType), an id, a display name and a map of
 * extra properties, and reads/writes them as JSON.
 */
public abstract class ContentItem2 extends ContentItem {
    public final ContentType category;
    public final ContentType contentType;
    public final ContentType cacheType;
    public String id;
    /** File-system path or URI of the item or folder, when it has one. */
    public String path;
    /** Unique key of the item inside its type: "type/id". */
    public String key;
    public boolean hasThumbnail;
    /** The path node this item was listed under, if any. */
    public PathNode pathNode;
    /** Free-form payload attached by the UI (icons, tags). */
    public Object data;
    public final HashMap<String, Object> properties = new HashMap<String, Object>();

    public ContentItem2(ContentType type, ErrorReporter params) {
        this.type = type;
        this.category = type;
        this.contentType = type;
        this.cacheType = type;
        loadFrom(params);
    }

    public ContentItem2(ContentType type, JSONObject json) throws JSONException {
        this.type = type;
        this.category = type;
        this.contentType = type;
        this.cacheType = type;
        readJson(json);
    }

    /** Fills the fields from a property map (ErrorReporter kind 5). */
    public void loadFrom(ErrorReporter params) {
        this.id = params.getString("id", "");
        this.name = params.getString("name", "");
        this.hasThumbnail = params.getBoolean("has_thumbnail");
        this.key = makeKey(type, id);
    }

    public void readJson(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.optString("name", "");
        this.hasThumbnail = json.optBoolean("has_thumbnail", false);
        this.key = makeKey(type, id);
        JSONObject extras = json.optJSONObject("properties");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                properties.put(k, extras.get(k));
            }
        }
    }

    public void writeJson(JSONObject json) throws JSONException {
        json.put("type", type.value);
        json.put("id", id);
        json.put("name", name);
        if (hasThumbnail) {
            json.put("has_thumbnail", true);
        }
        if (!properties.isEmpty()) {
            json.put("properties", new JSONObject(properties));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        writeJson(json);
        return json;
    }

    public static String makeKey(ContentType type, String id) {
        return type.value + "/" + id;
    }

    /** Stores an extra property (value first, then key, as ErrorReporter.putValue). */
    public final void put(Object value, String name) {
        properties.put(name, value);
    }

    public final Object getProperty(String name) {
        return properties.get(name);
    }

    public final long getLongValue(String name, long defaultValue) {
        Object value = properties.get(name);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public final int getIntProperty(String name) {
        Object value = properties.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContentItem2)) {
            return false;
        }
        ContentItem2 item = (ContentItem2) other;
        return type == item.type && id != null && id.equals(item.id);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return key + " " + name;
    }
}
