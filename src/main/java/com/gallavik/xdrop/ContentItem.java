package com.gallavik.xdrop;

public class ContentItem extends TransferItem {
    public FileItem file;

    @Override
    public ItemKind getKind() {
        return ItemKind.ITEM;
    }
}
