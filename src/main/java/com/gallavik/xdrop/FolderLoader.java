/*
 * Builds a tree of CollectionItem2 nodes for a folder given as a path or URI. load resolves the
 * root, stores its node in root, and walks the folder depth-first, adding one node per child to
 * its parent's children list. During the walk it adds to the inherited totalSize and fileCount,
 * which load itself never resets.
 */
package com.gallavik.xdrop;

import org.json.JSONObject;

public final class FolderLoader extends CollectionInfo {

    /**
     * When false, any child whose isHidden is true is skipped together with everything beneath it.
     */
    public boolean includeHidden;

    public FolderLoader(JSONObject json) {
        super(json);
    }

    public FolderLoader(ContentType type, String name, String path, String thumbUri) {
        super(type, name, path, thumbUri);
    }

    public FolderLoader(ItemContainer item) {
        super(item);
    }

    @Override
    public final void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public final void load(ItemContainer db) {
        DataFile rootFile = DataFile.fromPathOrUri(path);
        CollectionItem2 collectionItem2 = new CollectionItem2(path, rootFile.getPath(), true);
        addChildren(rootFile, root = collectionItem2);
    }

    public final void addChildren(DataFile file, CollectionItem2 parent) {
        DataFile[] files = file.listFiles();
        // A null listing ends this branch without adding nodes.
        if (files == null) {
            return;
        }
        for (DataFile child : files) {
            if (!includeHidden && child.isHidden()) {
                continue;
            }
            // isDirectory() decides recursion here. Only non-folders get a modified time and count
            // toward totalSize and fileCount.
            boolean isFolder = child.isDirectory();
            CollectionItem2 collectionItem2 = new CollectionItem2(child.getName(), child.getPath(), isFolder);
            parent.children.add(collectionItem2);
            if (isFolder) {
                addChildren(child, collectionItem2);
            } else {
                collectionItem2.modifiedTime = child.lastModified();
                totalSize = child.length2() + totalSize;
                fileCount++;
            }
        }
    }

}
