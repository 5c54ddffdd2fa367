package com.gallavik.xdrop;

import java.io.File;

/** The image file waiting for the wallpaper result (request 4372) in HostActivity. */
public final class PendingFile {
    public final File file;

    public PendingFile(File file) {
        this.file = file;
    }
}
