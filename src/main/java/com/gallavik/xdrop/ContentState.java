package com.gallavik.xdrop;

/**
 * The content type whose cached categories JobRunner type 1 refreshes (app, photo, music or
 * video); null while none is set, and then that job refreshes nothing.
 */
public final class ContentState {
    public static volatile ContentType type;

    private ContentState() {
    }
}
