package com.gallavik.xdrop;

/** Turns content into what a send takes: a transfer record of one file whose content it is. */
public final class ItemConverter {
    private ItemConverter() {
    }

    public static ContentItem convert(FileItem file) {
        ContentItem item = new ContentItem();
        item.file = file;
        item.type = file.type;
        item.name = file.name;
        item.id = file.id;
        item.key = file.key;
        item.fileName = file.name;
        item.size = file.size;
        item.direction = TransferDirection.SEND;
        return item;
    }
}
