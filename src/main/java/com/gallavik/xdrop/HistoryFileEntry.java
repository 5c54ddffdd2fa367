package com.gallavik.xdrop;

/**
 * One row of the received-files page: a content type with its name and icon, and how many
 * received files of that type are on the device.
 */
public final class HistoryFileEntry {
    public final ContentType type;
    /** String resource of the type's name; also the title of the screen that lists the files. */
    public final int name;
    public final int icon;
    /** Filled by HistoryCountLoader. */
    public int count;

    public HistoryFileEntry(ContentType type, int name, int icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }
}
