package com.gallavik.xdrop;

/**
 * Two roles under one name: the base of every content object (ContentItem2 and below, which set
 * type and name), and a transfer record of a single file (kind ITEM), whose file is the content
 * being sent or received.
 */
public class ContentItem extends TransferItem {
    public FileItem file;
    public ContentType type;
    public String name;

    public ContentItem() {
    }

    @Override
    public ItemKind getKind() {
        return ItemKind.ITEM;
    }

    @Override
    public FileItem getContent() {
        return file;
    }

    public ContentType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
