package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A container of content items and child containers (an album, an artist, a folder, an app
 * group). children lists the child containers followed by the items, as the selection code walks
 * them; it is rebuilt whenever the contents change through this class.
 */
public class ItemContainer extends AppGroup {
    public List children = new ArrayList();
    /** Folder path a music folder group collects songs from (compared ignoring case). */
    public String folderName;
    public final HashMap<String, String> attributes = new HashMap<String, String>();
    /** Numeric key of the group (album id, artist id, date key, user id) from "category_id"; -1 when none. */
    public int categoryId = -1;

    public ItemContainer(ContentType type, ErrorReporter params) {
        super(type, params);
        this.path = params.getString("category_path", null);
        this.folderName = this.path;
        this.categoryId = params.getInt("category_id", -1);
    }

    public ItemContainer(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
        this.path = json.has("path") ? json.getString("path") : null;
        this.folderName = this.path;
        this.categoryId = json.optInt("categoryid", -1);
        this.children = getAllChildren();
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        if (path != null) {
            json.put("path", path);
        }
        if (categoryId != -1) {
            json.put("categoryid", categoryId);
        }
    }

    /**
     * Replaces the contents: a null list keeps the current one. The group is then marked loaded.
     */
    public final void updateItems(ArrayList containers, ArrayList items) {
        setContents(containers != null ? containers : new ArrayList(this.containers),
                items != null ? items : new ArrayList(this.items));
        this.children = getAllChildren();
    }
}
