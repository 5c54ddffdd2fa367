package com.gallavik.xdrop;

/** Whether a transfer carries one file (ITEM) or a folder tree (COLLECTION). */
public enum ItemKind {
    ITEM,
    COLLECTION
}
