package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A source of content (the device itself, a cache over it, a peer's share link): it makes the
 * container for a content path ("items", "albums", "app/items", a folder path...), fills it, finds
 * single items, and draws thumbnails. This base keeps the containers and items it has handed out,
 * so a path is read once until the content changes (refreshApps, refreshMedia).
 */
public abstract class AppListAdapter {
    private static final String TAG = "AppListAdapter";

    public final HashMap<String, ItemContainer> containers = new HashMap<String, ItemContainer>();
    public final HashMap<String, FileItem> itemCache = new HashMap<String, FileItem>();

    public abstract String getSourceName();

    /** The container of a path, not filled yet. */
    public abstract ItemContainer load(ContentType type, String path);

    /** The container of a path, filled. */
    public abstract ItemContainer loadContainer(ContentType type, String path) throws ContentException;

    public abstract FileItem loadItem(ContentType type, String path) throws ContentException;

    /** Fills (or fills again) a container. */
    public abstract void update(ItemContainer container) throws ContentException;

    public abstract Bitmap getThumbnail(ContentItem2 item) throws CodedException;

    public static String keyOf(ContentType type, String path) {
        return type + ":" + path;
    }

    private void remember(ItemContainer container) {
        for (Object o : container.getAllChildren()) {
            if (o instanceof FileItem) {
                FileItem item = (FileItem) o;
                if (item.path != null) {
                    synchronized (itemCache) {
                        itemCache.put(keyOf(item.type, item.path), item);
                    }
                }
            }
        }
    }

    /** The filled container of a path, read once and then kept. */
    public ItemContainer getGroup(ContentType type, String path) throws ContentException {
        String key = keyOf(type, path);
        ItemContainer container;
        synchronized (containers) {
            container = containers.get(key);
        }
        if (container != null && container.loadState.isLoaded()) {
            return container;
        }
        if (container != null) {
            update(container);
        } else {
            container = loadContainer(type, path);
            if (container == null) {
                throw new ContentException(404, "No content at " + key);
            }
        }
        container.loadState.setState(LoadState.LOADED);
        synchronized (containers) {
            containers.put(key, container);
        }
        remember(container);
        return container;
    }

    /** Like getGroup; reload drops the kept container first so the path is read again. */
    public ItemContainer getGroup(ContentType type, String path, boolean reload) throws ContentException {
        if (reload) {
            synchronized (containers) {
                containers.remove(keyOf(type, path));
            }
        }
        return getGroup(type, path);
    }

    public ItemContainer getContainer(ContentType type, String path) throws ContentException {
        return getGroup(type, path);
    }

    /** The items of a container path. */
    public List<FileItem> findItems(ContentType type, String path) throws ContentException {
        return getGroup(type, path).items;
    }

    /** A container already handed out, or null. */
    public ItemContainer findContainer(ContentType type, String path) throws ContentException {
        synchronized (containers) {
            ItemContainer container = containers.get(keyOf(type, path));
            if (container != null) {
                return container;
            }
        }
        ItemContainer container = load(type, path);
        if (container != null) {
            synchronized (containers) {
                containers.put(keyOf(type, path), container);
            }
        }
        return container;
    }

    /** The container of a folder or album without reading it yet. */
    public ItemContainer findAlbum(ContentType type, String path) {
        try {
            return findContainer(type, path);
        } catch (ContentException e) {
            return null;
        }
    }

    public void loadAlbum(AlbumNode album) throws ContentException {
        loadContainer(album);
    }

    public void loadContainer(ItemContainer container) throws ContentException {
        update(container);
        container.loadState.setState(LoadState.LOADED);
        remember(container);
    }

    /** An item read before, or null. */
    public FileItem findCached(ContentType type, String path) {
        synchronized (itemCache) {
            return itemCache.get(keyOf(type, path));
        }
    }

    /** An item by path: from the items read before, else read now. */
    public FileItem findByPath(ContentType type, String path) throws ContentException {
        FileItem item = findCached(type, path);
        if (item != null) {
            return item;
        }
        item = loadItem(type, path);
        if (item != null) {
            synchronized (itemCache) {
                itemCache.put(keyOf(type, path), item);
            }
        }
        return item;
    }

    public FileItem findItem(ContentType type, String path) throws ContentException {
        return findByPath(type, path);
    }

    public FileItem getItem(ContentType type, String path) throws ContentException {
        return findByPath(type, path);
    }

    /** Marks a kept container as read, so getGroup hands it out as it is. */
    public void markLoaded(ContentType type, String path) {
        synchronized (containers) {
            ItemContainer container = containers.get(keyOf(type, path));
            if (container != null) {
                container.loadState.setState(LoadState.LOADED);
            }
        }
    }

    public Bitmap loadIcon(FileItem item) throws CodedException {
        return getThumbnail(item);
    }

    private void forget(ContentType... types) {
        List<ContentType> dropped = Arrays.asList(types);
        synchronized (containers) {
            for (Iterator<ItemContainer> it = containers.values().iterator(); it.hasNext(); ) {
                if (dropped.contains(it.next().type)) it.remove();
            }
        }
        synchronized (itemCache) {
            for (Iterator<FileItem> it = itemCache.values().iterator(); it.hasNext(); ) {
                if (dropped.contains(it.next().type)) it.remove();
            }
        }
        Log.d(TAG, getSourceName() + " dropped kept content");
    }

    /** Installed apps or APK files changed: they are read again when next asked for. */
    public void refreshApps() {
        forget(ContentType.APP, ContentType.APK);
    }

    /** Media or files changed: they are read again when next asked for. */
    public void refreshMedia() {
        ArrayList<ContentType> types = new ArrayList<ContentType>();
        for (ContentType t : ContentType.values()) {
            if (t != ContentType.APP && t != ContentType.APK) {
                types.add(t);
            }
        }
        forget(types.toArray(new ContentType[0]));
    }
}
