package com.gallavik.xdrop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a container sent as JSON by a peer (the form AppGroup.writeJson writes): parse makes the
 * container, populate fills in its files ("items") and child containers ("containers").
 */
public final class ItemParser {
    private ItemParser() {
    }

    public static ItemContainer parse(ContentType type, JSONObject json) throws JSONException {
        return new ItemContainer(type, json);
    }

    /** Fills container from json; it counts as loaded only when json says so. */
    public static void populate(ItemContainer container, JSONObject json) throws JSONException {
        if (!json.optBoolean("isloaded", json.has("items") || json.has("containers"))) {
            return;
        }
        ContentType type = container.contentType;
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        JSONArray files = json.optJSONArray("items");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                items.add(createItem(type, files.getJSONObject(i)));
            }
        }
        ArrayList<AppGroup> children = new ArrayList<AppGroup>();
        JSONArray groups = json.optJSONArray("containers");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject child = groups.getJSONObject(i);
                ItemContainer group = parse(type, child);
                populate(group, child);
                children.add(group);
            }
        }
        container.updateItems(children, items);
    }

    /** A file item of the kind type lists. */
    public static FileItem createItem(ContentType type, JSONObject json) throws JSONException {
        switch (type) {
            case APP:
            case APK:
                return new AppItem2(type, json);
            case MUSIC:
                return new MusicItem(type, json);
            case PHOTO:
                return new PhotoItem(type, json);
            case VIDEO:
            case MOVIE:
                return new VideoInfo(json);
            default:
                return new FileItem(type, json);
        }
    }
}
