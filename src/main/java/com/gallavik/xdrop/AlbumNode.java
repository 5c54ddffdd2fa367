package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of the file system shown as a container. title is the name shown in the path bar;
 * isRoot marks a storage root; size is the measured size of the tree, negative until measured.
 * files lists the child folders and files once setChildren has run; rootNode lists the storage
 * roots beneath this node.
 */
public class AlbumNode extends ItemContainer {
    public String title;
    public boolean isRoot;
    public boolean isFolder = true;
    public long size = -1;
    public List files = new ArrayList();
    public List rootNode = new ArrayList();

    public AlbumNode(ContentType type, ErrorReporter params) {
        super(type, params);
        this.title = name;
    }

    public AlbumNode(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
        this.title = name;
    }

    /** Sets the child folders and files; files then holds folders first, then files. */
    public final void setChildren(ArrayList folders, ArrayList fileItems) {
        updateItems(folders, fileItems);
        this.files = getAllChildren();
    }
}
