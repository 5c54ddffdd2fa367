package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * One entry of a folder tree sent as a collection: a file or a sub-folder with its children.
 * relativePath is the entry's name inside its parent folder; metadataId is the sender's path,
 * which the receiver asks for (metadataid=...) and uses as the entry's key.
 */
public class CollectionItem2 {
    public final String name;
    public final String relativePath;
    public final String path;
    public final String metadataId;
    public final boolean isDirectory;
    public long size;
    public long modifiedTime;
    public final ArrayList children = new ArrayList();

    public CollectionItem2(String name, String path, boolean isDirectory) {
        this.name = name;
        this.relativePath = name;
        this.path = path;
        this.metadataId = path;
        this.isDirectory = isDirectory;
    }

    public String getKey() {
        return metadataId;
    }
}
