package com.gallavik.xdrop;

public class CollectionItem extends TransferItem {
    public CollectionInfo collection;

    @Override
    public ItemKind getKind() {
        return ItemKind.COLLECTION;
    }
}
