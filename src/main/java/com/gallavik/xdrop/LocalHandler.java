package com.gallavik.xdrop;

/**
 * Reads one kind of content from the device itself (LocalMediaProvider asks the handler registered
 * for a type in LocalHandlerRegistry): the container of a content path, its contents, and single
 * items by path.
 */
public interface LocalHandler {
    /** The container of a path ("items", "albums", "app/items", a folder...), not filled yet. */
    ItemContainer getContainer(ContentType type, String path);

    /** Reads the container's content into it. */
    void fillContainer(ItemContainer container) throws ContentException;

    /** The item at a file path, or null. */
    FileItem getItem(ContentType type, String path) throws ContentException;
}
