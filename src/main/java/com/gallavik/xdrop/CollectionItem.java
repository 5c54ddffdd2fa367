package com.gallavik.xdrop;

/** Transfer record of a folder tree (kind COLLECTION). */
public class CollectionItem extends TransferItem {
    public CollectionInfo collection;

    @Override
    public ItemKind getKind() {
        return ItemKind.COLLECTION;
    }

    @Override
    public CollectionInfo getCollection() {
        return collection;
    }
}
