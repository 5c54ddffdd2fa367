package com.gallavik.xdrop;

/** The tab the content picker opens on when the intent names no "type". */
public final class ContentDefaults {
    public static ContentType defaultType = ContentType.APP;

    private ContentDefaults() {
    }
}
