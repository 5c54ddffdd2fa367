/*
 * A path node whose children, both subdirectories and NamedTransTask files, are created on demand.
 * The children are kept in a per-node AppQuery cache keyed by child name. Both getOrCreate methods
 * lock on PathNode.class, so lookups on every node share one lock. clearCache locks the cache
 * object itself and drops all cached children.
 */
package com.gallavik.xdrop;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

public final class ResourceDirectory extends PathNode {
    public AppQuery cache;

    public ResourceDirectory(ResourceDirectory pathNode, String path) {
        super(pathNode, path);
    }

    /**
     * A node with no cache yet is left as is; otherwise the entries map is emptied and a fresh
     * ReferenceQueue replaces the old one.
     */
    public static void clearCache(ResourceDirectory pathNode) {
        AppQuery lruCache = pathNode.cache;
        if (lruCache != null) {
            synchronized (lruCache) {
                ((HashMap) lruCache.entries).clear();
                lruCache.referenceQueue = new ReferenceQueue<>();
            }
        }
    }

    public final ResourceDirectory getOrCreateDirectory(String name) {
        ResourceDirectory resourceDirectory;
        synchronized (PathNode.class) {
            if (this.cache == null) {
                this.cache = new AppQuery(29);
            }
            // A name holding a node of the other kind counts as absent, and a new directory is
            // stored under that name.
            PathNode pathNode = (PathNode) this.cache.getEntry(name);
            if (pathNode instanceof ResourceDirectory) {
                resourceDirectory = (ResourceDirectory) pathNode;
            } else {
                resourceDirectory = null;
            }
            if (resourceDirectory == null) {
                resourceDirectory = new ResourceDirectory(this, name);
                cache.putEntry(name, resourceDirectory);
            }
        }
        return resourceDirectory;
    }

    /**
     * Mirrors getOrCreateDirectory for file children, in the same name space.
     */
    public final NamedTransTask getOrCreateFile(String name) {
        NamedTransTask namedTransTask;
        synchronized (PathNode.class) {
            if (this.cache == null) {
                this.cache = new AppQuery(29);
            }
            PathNode pathNode = (PathNode) this.cache.getEntry(name);
            if (pathNode instanceof NamedTransTask) {
                namedTransTask = (NamedTransTask) pathNode;
            } else {
                namedTransTask = null;
            }
            if (namedTransTask == null) {
                namedTransTask = new NamedTransTask(this, name);
                cache.putEntry(name, namedTransTask);
            }
        }
        return namedTransTask;
    }
}
