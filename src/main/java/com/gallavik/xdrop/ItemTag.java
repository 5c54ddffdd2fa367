package com.gallavik.xdrop;

/**
 * Tag of one row of the storage-location dialog. type: 1 the phone's own storage, 2 a writable
 * SD card, 3 an SD card that needs folder access granted first, 4 a volume the app may not use
 * (storage permission missing).
 */
public final class ItemTag {
    public final int type;
    public final StorageInfo info;

    public ItemTag(int type, StorageInfo info) {
        this.type = type;
        this.info = info;
    }
}
