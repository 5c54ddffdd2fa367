package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder tree offered as one transfer: its type, display name, root path and thumbnail, and
 * once load has run the tree of entries under root with the file count and total size.
 */
public abstract class CollectionInfo {
    public final ContentType type;
    public final ContentType contentType;
    public String name;
    public String path;
    public String thumbUri;
    /** Id of the container (album, folder) the collection stands for; its path when it has none. */
    public String collectionId;
    /** Set once every entry of the tree has been received. */
    public boolean finished;
    public CollectionItem2 root;
    public long totalSize;
    public int fileCount;

    public CollectionInfo(ContentType type, String name, String path, String thumbUri) {
        this.type = type;
        this.contentType = type;
        this.name = name;
        this.path = path;
        this.thumbUri = thumbUri;
        this.collectionId = path;
    }

    /** A collection for the folder a container stands for. */
    public CollectionInfo(ItemContainer container) {
        this(container.type, container.name, container.path, null);
        if (container.id != null && container.id.length() > 0) {
            this.collectionId = container.id;
        }
    }

    public CollectionInfo(JSONObject json) {
        this(ContentType.fromString(json.optString("type", null)), json.optString("name", ""),
                json.optString("path", ""), json.has("thumb") ? json.optString("thumb") : null);
        this.totalSize = json.optLong("size", 0L);
        this.fileCount = json.optInt("count", 0);
        this.collectionId = json.optString("id", this.path);
    }

    public void setIncludeHidden(boolean includeHidden) {
    }

    /** Builds root, totalSize and fileCount. */
    public abstract void load(ItemContainer db);

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.value);
        json.put("name", name);
        json.put("path", path);
        if (thumbUri != null) {
            json.put("thumb", thumbUri);
        }
        json.put("size", totalSize);
        json.put("count", fileCount);
        json.put("id", collectionId);
        return json;
    }

    /** Short text for the list row: the tree's total size. */
    public String getSummary() {
        return FileSizeUtils.formatSize(totalSize);
    }

    /** True when the root folder still exists. */
    public boolean isValid() {
        return path != null && DataFile.fromPathOrUri(path).exists();
    }

    /** A container standing for the root folder; it can be listed as a file-type album. */
    public ItemContainer toContainer(boolean isFolder) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(path, "id");
        params.putValue(name, "name");
        params.putValue(path, "category_path");
        AlbumNode node = new AlbumNode(type, params);
        node.isFolder = isFolder;
        return node;
    }
}
