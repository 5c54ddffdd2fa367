package com.gallavik.xdrop;

public abstract class TransferItem {
    public ItemState state;

    public abstract ItemKind getKind();
}
